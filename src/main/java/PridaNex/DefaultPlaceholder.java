/*
 * Concrete placeholder that adds nothing, so all of its behaviour comes from PlaceholderBase.
 */
package PridaNex;

class DefaultPlaceholder extends PlaceholderBase {}
