package PridaNex;

/** The context a criteria is reported in (CriteriaListener). */
public class CriteriaContext {
}
