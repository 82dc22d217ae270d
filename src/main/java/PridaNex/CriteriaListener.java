/*
 * Callback that receives a criteria context and one comparison expression; implementations may
 * throw.
 */
package PridaNex;

public abstract interface CriteriaListener {
    public abstract void fireCriteria(CriteriaContext ctx, ComparisonExpr expr)
        throws Exception;
}
