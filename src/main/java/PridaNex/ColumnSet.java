/*
 * Holds four FieldList slots, each created empty by the constructor, so none starts out null.
 */
package PridaNex;

class ColumnSet {
    public FieldList primary;
    public FieldList secondary;
    public FieldList tertiary;
    public FieldList quaternary;

    public ColumnSet() {
        primary = new FieldList();
        secondary = new FieldList();
        tertiary = new FieldList();
        quaternary = new FieldList();
    }
}
