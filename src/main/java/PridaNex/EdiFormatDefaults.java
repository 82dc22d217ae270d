package PridaNex;

class EdiFormatDefaults extends TypedValue
{

    public EdiFormatDefaults()
    {
        configure(7, 5, false);
        indent = 3;
    }
}
