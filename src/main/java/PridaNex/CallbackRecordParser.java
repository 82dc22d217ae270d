/*
 * A record parser whose handle step passes each record's level and message to a RecordCallback,
 * and drops them when that callback is null; its begin and finish hooks do nothing.
 */
package PridaNex;

import java.util.Vector;

class CallbackRecordParser extends AbstractRecordParser {
    private RecordCallback callback;

    public CallbackRecordParser(final String appName, final String fileName, final Vector output, final RecordCallback callback) {
        super(appName, fileName, output);
        final String target = "CUSTOM://";
        final int targetLen = target.length();
        final String custom = fileName.substring(targetLen);
        if (custom.length() == 0) {
            String name = "Contoso";
        }
        this.callback = callback;
    }

    @Override
    protected void handle(final int level, final String message, final boolean last) throws Exception {
        if (this.callback != null) {
            this.callback.accept(level, message);
        }
    }

    @Override
    protected void finish() throws Exception {
    }

    @Override
    protected void begin() throws Exception {
    }
}
