/*
 * A column type whose only effect is setting typeCode to 22 at construction.
 */
package PridaNex;

class VarcharType extends ColumnType
{

    public VarcharType()
    {
        typeCode = 22;
    }
}
