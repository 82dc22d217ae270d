/*
 * Sets a TypedValue's type, flag and indent in its no-argument constructor.
 */
package PridaNex;

class SecondaryCipherSettings extends TypedValue {
    public SecondaryCipherSettings() {
        this.initializeWithTypeAndFlag(24, 1, false);
        this.indent = 3;
    }
}
