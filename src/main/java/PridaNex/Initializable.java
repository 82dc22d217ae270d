/*
 * Declares a single initialize method for types that need a setup call.
 */
package PridaNex;

public interface Initializable
{

    public abstract void initialize();
}
