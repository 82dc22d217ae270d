package PridaNex;

/** A package variant handed to a ConsumerCallback; nothing reads its members, so it is a type only. */
interface PackageVariant {
}
