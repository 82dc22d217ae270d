/*
 * Holds the public settings of one list field. A caller-supplied value is kept apart from the
 * default, and getValue returns whichever one applies.
 */
package PridaNex;

import java.util.UUID;

public class ListFieldConfig {

    /**
     * Every instance gets its own random UUID string as its id.
     */
    public String id = UUID.randomUUID().toString();

    public String name;
    public String alias;
    public int kind;
    public String description;
    public String displayName;
    public String label;
    public String format;
    public String pattern;
    public String tableName;
    public String catalogName;
    public String schemaName;
    public String defaultValue;
    public boolean multiValued;

    public String[] options;

    public boolean required;
    public boolean readOnly;
    public boolean nullable;
    public boolean searchable;

    public String column;

    public String customValue;
    public boolean customValueSet;
    public boolean hidden;

    /**
     * @param customValue the customValue to set
     */
    public void setCustomValue(String customValue) {
        this.customValue = customValue;
        // The value counts as custom only when it differs from defaultValue; e.g. with default
        // "10", setting "10" leaves customValueSet false, so getValue still returns the default.
        this.customValueSet = StringUtils.equals(this.customValue, this.defaultValue) ? false : true;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the customValueSet
     */
    public boolean isCustomValueSet() {
        return customValueSet;
    }

    public String getValue() {
        return this.customValueSet ? this.customValue : this.defaultValue;
    }

    public Object getOptionsOrDefault() {
        // Returns the options array for a multi-valued field, otherwise the default string.
        return this.multiValued ? this.options: this.defaultValue;
    }
}
