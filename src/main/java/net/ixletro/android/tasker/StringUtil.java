package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Pattern matching and the condition operators of actions and the variable value state.
 * Ops: 0 none, 1 matches, 2 doesn't match, 3 = , 4 != , 5 < , 6 > (numeric), 7 matches regex,
 * 8 doesn't match regex, 9 is set, 10 isn't set (lhs only: TaskAction passes whether the
 * variable is defined, as "true" or "false").
 */
public final class StringUtil
{
    private StringUtil() {}

    /**
     * Simple pattern: alternatives separated by '/', '*' matches any run of characters, '+' one
     * or more; case is ignored. An empty pattern matches anything, a null value nothing else.
     */
    public static boolean matchesPattern(String pattern, String value)
    {
        // An empty or null pattern matches even a null value.
        if (pattern == null || pattern.length() == 0)
            return true;
        if (value == null)
            return false;
        // split drops trailing empty parts, so "a/" tests only "a". An inner empty part, as in
        // "a//b", matches only an empty value.
        for (String alt : pattern.split("/"))
            if (globRegex(alt, Pattern.CASE_INSENSITIVE).matcher(value).matches())
                return true;
        return false;
    }

    /** '*' glob, case significant; a null value never matches. */
    public static boolean wildcardMatch(String pattern, String value)
    {
        return value != null && globRegex(pattern, 0).matcher(value).matches();
    }

    private static Pattern globRegex(String glob, int flags)
    {
        StringBuilder re = new StringBuilder();
        for (char ch : glob.toCharArray())
        {
            if (ch == '*')
                re.append(".*");
            else if (ch == '+')
                re.append(".+");
            else
                re.append(Pattern.quote(String.valueOf(ch)));
        }
        // DOTALL lets '*' and '+' span newlines. Example: "a*" matches "a\nb".
        return Pattern.compile(re.toString(), flags | Pattern.DOTALL);
    }

    public static boolean isUnaryOp(int op)
    {
        return op == 9 || op == 10;
    }

    public static boolean isNumericOp(int op)
    {
        return op >= 3 && op <= 6;
    }

    /**
     * Applies op to lhs and rhs (rhs is null for unary ops). With ignoreCase set, regex ops ignore
     * case. A numeric op on a value that is not a number is false.
     */
    public static boolean evaluate(Resources res, boolean ignoreCase, int op, String lhs, String rhs)
    {
        switch (op)
        {
        case 0:
            return true;
        case 1:
            // Pattern is rhs and value is lhs, so an empty rhs makes op 1 true and op 2 false.
            return matchesPattern(rhs, lhs);
        case 2:
            return !matchesPattern(rhs, lhs);
        case 7:
        case 8:
            try
            {
                // Regex ops use find, so the pattern may match any part of lhs. A null side counts
                // as not found, making op 8 true.
                boolean found = lhs != null && rhs != null
                        && Pattern.compile(rhs, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(lhs).find();
                return op == 7 ? found : !found;
            }
            catch (PatternSyntaxException e)
            {
                // A pattern that fails to compile makes both op 7 and op 8 false.
                return false;
            }
        case 9:
            // Only "true" in any case counts as set; null or other text is not set.
            return Boolean.parseBoolean(lhs);
        case 10:
            return !Boolean.parseBoolean(lhs);
        default:
            break;
        }
        double l, r;
        try
        {
            // Surrounding spaces are trimmed, so " 5 " equals "5.0". A null side or non-number
            // throws here and gives false.
            l = Double.parseDouble(lhs.trim());
            r = Double.parseDouble(rhs.trim());
        }
        catch (RuntimeException e)
        {
            return false;
        }
        switch (op)
        {
        case 3: return l == r;
        case 4: return l != r;
        case 5: return l < r;
        case 6: return l > r;
        // Any op outside 0 to 10 reaches here and is false.
        default: return false;
        }
    }

    /** Turns the escapes \n and \t in a wanted value into a newline and a tab. */
    public static String expand(Resources res, String s)
    {
        // Only \n and \t are expanded. A literal backslash sequence like \\n still becomes a
        // backslash followed by a newline.
        return s.replace("\\n", "\n").replace("\\t", "\t");
    }
}
