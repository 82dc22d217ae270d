/*
 * Returns the first argument unless it is null, in which case it returns the second. That value is
 * then converted to the evaluator's expected type and scale when one is set. The nullSafe flag
 * given at construction is only reported back through isNullSafe.
 */
package PridaNex;

public class IsNullFunction extends BuiltinFunction {

	private boolean nullSafe;

	public IsNullFunction() {
		this(false);
	}
	
	public IsNullFunction(boolean nullSafe) {
		super("ISNULL", -99, 2,2);
		this.nullSafe = nullSafe;
	}
	
	@Override
	public Object evaluate(EvaluationContext evaluator, Object[] parameters)
	throws Exception 
	{
		// run checks
		super.checkArguments(parameters);

		Object value = null;
		
		// For the arguments (null, 5) the result is 5. For (3, 5) it is 3.
		if(parameters[0] == null)
			value = parameters[1];
		else
			value = parameters[0];
	
		Operand expectedReturnType = evaluator.getExpectedType();
		if( expectedReturnType != null ){
			value = TypeConverter.convert(value, expectedReturnType.dataType, expectedReturnType.scale, null);
		}

		return value;
	}
	
	@Override
	public boolean isNullSafe() {
		return nullSafe;
	}
	
}
