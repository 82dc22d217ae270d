package PridaNex;

import java.util.HashMap;

/** One item of an OData request or response: named attributes such as odata:kind and odata:name. */
class ODataItem extends HashMap<String, String> {
}
