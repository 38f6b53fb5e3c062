package edu.lorvalix.rap.util.viewConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Restriction that indicates that the component can only input text.  The text may be restricted
 * further using regular expressions.  
 * 
 */
public class TextConfigRestriction extends ConfigRestriction {
	// commonly used regular expressions
	public static final String ALL_ALLOWED=".*";
	public static final String ONLY_NONNEG_DIGITS="^([0-9])*$";
	public static final String ONLY_INTEGERS="^(-)?([0-9])+$";
	public static final String ONLY_DIGITS="^(-)*([0-9])*$";
	/**
	 * The concatenation gives ^(-)?(\d)*\.?\d+$. At least one digit must follow any decimal point,
	 * so ".5" and "-3" pass but "5." fails.
	 */
	public static final String ONLY_DOUBLES="^(-)?("+ '\\' +"d)*"+'\\'+".?"+'\\'+"d+$";
	public static final String ONLY_ALPHANUMERIC="[0-9a-zA-Z]*";
	public static final String ONLY_HEX="[0-9a-fA-F]*";
	/**
	 * Every part is optional, so the empty string also matches.
	 */
	public static final String SCIENTIFIC_NOTATION="\\-?[0-9]*(\\.[0-9]*)?([Ee]\\-?[0-9]*)?"; // allows for scientific notation
	
	/**
	 * One matcher per restriction is reused and reset for each isValid call.
	 */
	public Matcher _matcher;	
	// Used for generating error messages
	public static Map _restrictionDescriptions=new HashMap();
	static {
		_restrictionDescriptions.put(TextConfigRestriction.ALL_ALLOWED,"[No restrictions apply]");
		_restrictionDescriptions.put(ONLY_NONNEG_DIGITS,"Must contain only non-negative digits.");
		_restrictionDescriptions.put(ONLY_DIGITS,"Must contain only digits.");
		_restrictionDescriptions.put(ONLY_DOUBLES,"Must contain only numbers (decimals are allowed).");
		_restrictionDescriptions.put(ONLY_INTEGERS,"Must contain only integer numbers (no decimals are allowed).");
		_restrictionDescriptions.put(ONLY_ALPHANUMERIC,"Must contain only alphanumeric characters");
		_restrictionDescriptions.put(ONLY_HEX,"Must contain only hexadecimal characters (0-9, a-f, A-F)");
		_restrictionDescriptions.put(SCIENTIFIC_NOTATION,"Must contain only numbers or scientific notation");
	}
	public static final String _defaultRestrictionDescr="Is an invalid string";
	private String _regExpression=TextConfigRestriction.ALL_ALLOWED;

	public TextConfigRestriction() {
		super("text");
		setPatternMatcher();
	}

	/**
	 * Convenience constructor that sets the regular expression and whether a value is required
	 * for the component.
	 * @param regExp regular expression used to determine which characters are allowed
	 * @param valueRequired whether a value is required
	  */
	public TextConfigRestriction(String regExp,boolean valueRequired) throws ConfigException {
		// this() first compiles ALL_ALLOWED, and the matcher is then recompiled for regExp.
		this();
		_regExpression=regExp;
		setValueRequired(valueRequired);
		setPatternMatcher();
		
	}
	
	/**
	 * Sets the regular expression used to determine which characters are allowed.  Also sets the error message
	 * used to indicate that a bad string has been input.
	 * @param re regular expression used to determine which characters are allowed
	 * @param restrictionDescription error message used to indicate that a bad string has been input
	 */
	public void setRegularExpression(String re,String restrictionDescription) {
		_regExpression=re;
		// The description goes into the static map, so it applies to every restriction using the
		// same expression.
		_restrictionDescriptions.put(_regExpression,restrictionDescription);
		setPatternMatcher();		
	}
	/**
	 * @return the regular expression used to determine which characters are allowed
	 */
	public String getRegularExpression() {
		return _regExpression;
	}

	/**
	 * @see edu.lorvalix.rap.util.viewConfig.ConfigRestriction#isValid(String)
	 */
	public boolean isValid(String s) {
		_restrictionMessage=null;
		// Null and whitespace-only input both count as empty and are never matched against the
		// expression.
		if ((null==s)||(0==s.trim().length())) {
			// empty string is valid if it is not required
			if (valueRequired()) {
				_restrictionMessage="A value is required";
				return false;
			} else {
				return true;
			}
		}
		// matches() must cover the whole string, not just a prefix.
		_matcher.reset(s);
		return (_matcher.matches());
	}
	
	/**
	 * @return the restriction message for this restriction
	 */
	public String getRestrictionMessage() {
		// isValid clears the message, so after a successful or pattern-only failure the message
		// comes from the description map, and otherwise from the default text.
		if (null==_restrictionMessage) {
			if (!_restrictionDescriptions.containsKey(getRegularExpression())) {
				_restrictionMessage=_defaultRestrictionDescr;
			} else {
				_restrictionMessage=(String)_restrictionDescriptions.get(getRegularExpression());
			}
		}
		return super.getRestrictionMessage();
	}
	
	/** Compiles the current regular expression into the reusable matcher. */
	private void setPatternMatcher() {
		// The "testString" input is a placeholder; isValid resets the matcher before each use.
		_matcher=Pattern.compile(getRegularExpression()).matcher("testString");
	}

	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (!(o instanceof TextConfigRestriction)) {
			return false;
		}
		TextConfigRestriction other=(TextConfigRestriction)o;
		return getRegularExpression().equals(other.getRegularExpression());
	}
	
	/**
	 * @see edu.lorvalix.rap.util.viewConfig.ConfigRestriction#toString()
	 */
	public String toString() {
		return super.toString()+", regular expression="+getRegularExpression();
	}
}
