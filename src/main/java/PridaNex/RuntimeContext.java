/*
 * Extends a session with access to the surrounding runtime: settings and flags, a logger, and
 * property and option lookups that fall back to a caller-supplied default. It also exposes row
 * sets for schema, source and target, along with registry, cache and configuration objects.
 */
package PridaNex;

import java.util.Hashtable;

public interface RuntimeContext extends Session {
    Context2 getSettings();

    Context2 getFlags();

    Logger getLogger();

    ExecutionContext createContext(boolean persist)
            throws Exception;

    /**
     * resolveProperty and lookupEntry redeclare methods inherited through Session.
     */
    @Override
    String resolveProperty(String key);

    boolean getBooleanProperty(String key, boolean defValue);

    int getIntProperty(String key, int defValue);

    Object getObject(OptionKey key);

    String getStringOption(OptionKey key, String defValue);

    String[] getStringArrayOption(OptionKey key, String[] defValue);

    boolean getBooleanOption(OptionKey key, boolean defValue);

    int getIntOption(OptionKey key, int defValue);

    String getToken();

    SessionData getSession();

    RowSet getSchema();

    RowSet getRowSource();

    RowSet getRowTarget();

    @Override
    RegistryEntry lookupEntry(EntryType type);

    Cache getCache();

    EvalContext getCatalog();

    Registry getRegistry();

    Object getInstance(Class instanceClass);

    String getName();

    void logMessage(int category, MessageCode subcategory, String value, Object... args);

    Hashtable<String, EntryDefinition> loadAll(EntryType type)
            throws Exception;

    Environment getEnvironment();

    int getDepth();

    RunMode getMode();

    Configuration getConfiguration();
}
