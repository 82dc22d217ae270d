/*
 * Sets up a TypedValue with fixed initial settings and an indent of three.
 */
package PridaNex;

class EdiFormatDefaults extends TypedValue
{

    public EdiFormatDefaults()
    {
        initializeWithTypeAndFlag(7, 5, false);
        indent = 3;
    }
}
