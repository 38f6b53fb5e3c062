package edu.lorvalix.rap.util.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a formula such as "kg*m/s^2" into a tree of FormulaStructs made by the factory.
 * Precedence is ^ over * and / over + and -, and parentheses group. A run of only * or only +
 * becomes one node with all operands as children; / and - are binary and group from the left,
 * ^ is binary and groups from the right. Text without an operator becomes a leaf; telling
 * numbers from names is left to the struct.
 */
public class FormulaParser {
    /** Operator characters by precedence level, lowest first. */
    private static final String[] LEVELS = { "+-", "*/", "^" };

    private FormulaStructFactory _factory;

    public FormulaParser(FormulaStructFactory factory) {
        _factory = factory;
    }

    public FormulaStruct parse(String formula) throws FormulaException {
        if (null == formula) {
            throw new FormulaException("FormulaParser.parse: no formula given");
        }
        String text = formula.trim();
        if (text.length() == 0) {
            throw new FormulaException("FormulaParser.parse: missing operand");
        }

        // "(a*b)" is parsed as "a*b"; "(a)*(b)" is left whole.
        if (text.charAt(0) == '(' && closingParen(text, 0) == text.length() - 1) {
            return parse(text.substring(1, text.length() - 1));
        }

        for (int level = 0; level < LEVELS.length; level++) {
            List positions = findOperators(text, LEVELS[level]);
            if (positions.isEmpty()) {
                continue;
            }
            FormulaStruct struct = _factory.newStruct();
            struct.setFormula(text);

            Operator first = Operator.forSymbol(text.charAt(((Integer)positions.get(0)).intValue()));
            boolean allSame = true;
            for (int i = 1; i < positions.size(); i++) {
                int pos = ((Integer)positions.get(i)).intValue();
                if (!first.equals(Operator.forSymbol(text.charAt(pos)))) {
                    allSame = false;
                }
            }

            int split;
            if (allSame && (first.equals(Operator.ADD) || first.equals(Operator.MULTIPLY))) {
                // a run of one n-ary operator: every operand is a child
                struct.setOperator(first);
                int start = 0;
                for (int i = 0; i < positions.size(); i++) {
                    int pos = ((Integer)positions.get(i)).intValue();
                    struct.addChildStruct(parse(text.substring(start, pos)));
                    start = pos + 1;
                }
                struct.addChildStruct(parse(text.substring(start)));
                return struct;
            }
            else if (first.equals(Operator.EXPONENT)) {
                split = ((Integer)positions.get(0)).intValue();
            }
            else {
                split = ((Integer)positions.get(positions.size() - 1)).intValue();
            }
            struct.setOperator(Operator.forSymbol(text.charAt(split)));
            struct.addChildStruct(parse(text.substring(0, split)));
            struct.addChildStruct(parse(text.substring(split + 1)));
            return struct;
        }

        FormulaStruct leaf = _factory.newStruct();
        leaf.setFormula(text);
        return leaf;
    }

    private int closingParen(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            }
            else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Positions of the operators in ops that stand outside parentheses.
     *
     * @exception FormulaException if the parentheses are unbalanced
     */
    private List findOperators(String text, String ops) throws FormulaException {
        List positions = new ArrayList();
        int depth = 0;
        for (int i = 0; i < text.length() && depth >= 0; i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            }
            else if (c == ')') {
                depth--;
            }
            else if (depth == 0 && ops.indexOf(c) >= 0 && !isSign(text, i)) {
                positions.add(new Integer(i));
            }
        }
        if (depth != 0) {
            throw new FormulaException("FormulaParser.parse: unbalanced parentheses in '" +
                                       text + "'");
        }
        return positions;
    }

    /**
     * A + or - is a sign, not an operator, at the start, after another operator or "(", or in
     * the exponent of a number such as 1.5e-3.
     */
    private boolean isSign(String text, int i) {
        char c = text.charAt(i);
        if (c != '+' && c != '-') {
            return false;
        }
        int p = i - 1;
        while (p >= 0 && Character.isWhitespace(text.charAt(p))) {
            p--;
        }
        if (p < 0 || "+-*/^(".indexOf(text.charAt(p)) >= 0) {
            return true;
        }
        if (p == i - 1 && (text.charAt(p) == 'e' || text.charAt(p) == 'E')) {
            int q = p - 1;
            while (q >= 0 && (Character.isDigit(text.charAt(q)) || text.charAt(q) == '.')) {
                q--;
            }
            return q < p - 1 && (q < 0 || "+-*/^( ".indexOf(text.charAt(q)) >= 0);
        }
        return false;
    }
}
