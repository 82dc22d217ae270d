/*
 * Adds nothing to HandlerBase; it only gives that contract a separate type.
 */
package PridaNex;

public interface ExchangeHandler extends HandlerBase{
}
