package PridaNex;

/** The logging settings of a connection; they take the lines of a custom log. */
interface LogSettings extends RecordCallback {
}
