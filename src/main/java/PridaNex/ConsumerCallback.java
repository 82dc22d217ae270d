/*
 * Callback that receives a package name together with one of its variants.
 */
package PridaNex;

interface ConsumerCallback
{
    void accept(String packageName, PackageVariant variant);
}
