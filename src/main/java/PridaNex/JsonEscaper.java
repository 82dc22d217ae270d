package PridaNex;

class JsonEscaper
{

    public JsonEscaper()
    {
    }

    /**
     * Null input returns null. Otherwise the buffer is presized to the input length, which is the
     * minimum possible output size.
     */
    public static String escape(String s)
    {
        if(s == null)
            return s;
        StringBuffer buffer = new StringBuffer(s.length());
        escapeInto(s, buffer);
        return buffer.toString();
    }

    public static void escapeInto(String s, StringBuffer buffer)
    {
        // A null string or null buffer appends nothing and throws nothing.
        if(null == s || null == buffer)
            return;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '"')
                buffer.append("\\\"");
            else
            if(c == '\n')
                buffer.append("\\n");
            else
            if(c == '\r')
                buffer.append("\\r");
            else
            if(c == '\t')
                buffer.append("\\t");
            else
            if(c == '\b')
                buffer.append("\\b");
            else
            if(c == '\f')
                buffer.append("\\f");
            else
            if(c == '/')
                buffer.append("\\/");
            else
            if(c == '\\')
                buffer.append("\\\\");
            else
            if(c < ' ')
                buffer.append(String.format("\\u%04x", (int)c));
            else
                buffer.append(c);
        }

    }
}
