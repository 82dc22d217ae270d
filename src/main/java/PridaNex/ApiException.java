/*
 * ConnectorException subtype with only a no-argument constructor and no state.
 */
package PridaNex;

public class ApiException extends ConnectorException
{
  public ApiException()
  {  
  }
  
}
