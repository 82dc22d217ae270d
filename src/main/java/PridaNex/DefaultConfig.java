/*
 * TypedValue whose constructor presets a fixed type, flag and indent.
 */
package PridaNex;

class DefaultConfig extends TypedValue {
    public DefaultConfig() {
        initializeWithTypeAndFlag(27, 4, false);
        indent = 3;
    }
}
