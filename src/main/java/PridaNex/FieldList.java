package PridaNex;

import java.util.ArrayList;

/** A list of field names. */
public class FieldList extends ArrayList<String> {
}
