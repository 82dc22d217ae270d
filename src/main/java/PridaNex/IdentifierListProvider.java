/*
 * Declares one method that maps a context, table, field and parent pair to a String array.
 */
package PridaNex;

public interface IdentifierListProvider {
    String[] resolveNames(SourceContext context, TableName objectName, String fieldName, String parentType, String parentVal);
}
