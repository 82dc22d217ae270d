/*
 * Kinds of object: tables, functions and procedures.
 */
package PridaNex;

enum ObjectKind {
  TABLE, FUNCTION, PROCEDURE;
}
