/*
 * Keeps a tree of string values and child bundles, with optional per-key attributes and a set of
 * header keys, and converts it to and from XML text. The text, file and stream constructors hand
 * the text to the private Parser. The Parser first builds a tree of Element nodes for the whole
 * document, and only then does fill copy that tree into the bundle. Typed getters and setters
 * store every scalar as a string in the values map and parse it again on each read, falling back
 * to a default. toText walks the tree recursively through write and writeValue, escaping text on
 * the way. A parse or read failure empties the contents and sets the error flag.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A typed, versioned tree of string values and child bundles, saved as XML.
 *
 * A bundle is written as an element named by its type with a "ver" attribute (and a "key"
 * attribute when it is a child); its header keys (see addKeys) are further attributes of that
 * element. Each value is an element named by its key (or a "v" element with a "key" attribute
 * when the key is not an XML name), its text the value and its attributes the key's attributes.
 * A key with attributes but no value is written self-closed.
 */
public class ConfigBundle
{
    private static final String ATTR_KEY = "key";
    private static final String ATTR_VERSION = "ver";
    private static final String VALUE_TAG = "v";
    /**
     * Used as the element name when the type is null or not a valid XML name, and read back as a
     * null type.
     */
    private static final String NO_TYPE_TAG = "Bundle";

    /**
     * Null for a bundle converted from an Android Bundle, and for one read from a NO_TYPE_TAG
     * element.
     */
    private String type;
    private int version;
    /**
     * Set only by the constructors, when text cannot be read or parsed or the Android Bundle is
     * null.
     */
    private boolean error = false;

    // Values are Strings or ConfigBundles, in the order first put.
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * Keyed like values, but may hold keys that have no value; write emits those keys as
     * self-closed elements.
     */
    private final Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
    /**
     * Insertion order matters, because skipHeader drops keys from the front of this set.
     */
    private final Set<String> headerKeys = new LinkedHashSet<String>();

    public ConfigBundle(String type, int version)
    {
        this.type = type;
        this.version = version;
    }

    /**
     * Parses XML text; unreadable text leaves an empty bundle with hasError() true.
     */
    public ConfigBundle(String xml)
    {
        parseText(xml);
    }

    public ConfigBundle(File file)
    {
        try
        {
            // A missing or unopenable file also throws IOException here, so it ends in the same
            // error state as unreadable content.
            parseText(readAll(new FileInputStream(file)));
        }
        catch (IOException e)
        {
            error = true;
        }
    }

    /**
     * Reads the whole stream as UTF-8 XML and closes it.
     */
    public ConfigBundle(InputStream in)
    {
        try
        {
            parseText(readAll(in));
        }
        catch (IOException e)
        {
            error = true;
        }
    }

    /**
     * Nested Bundles become child bundles, other values their text form.
     */
    public ConfigBundle(Bundle bundle)
    {
        // A bundle built here keeps a null type and version 0, so it is written with the
        // NO_TYPE_TAG element.
        if (bundle == null)
        {
            error = true;
            return;
        }
        for (String key : bundle.keySet())
        {
            Object val = bundle.get(key);
            // Null values are skipped, so hasKey is false for them afterwards.
            if (val == null)
                continue;
            // Nested Bundles are converted recursively, each one likewise untyped.
            if (val instanceof Bundle)
                values.put(key, new ConfigBundle((Bundle) val));
            else
                values.put(key, val.toString());
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Decoding happens only after every byte is read, so a multi-byte UTF-8 character that
            // is split across two buffers still decodes correctly.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
        finally
        {
            // The stream is closed even when a read fails, so callers do not need to close it.
            in.close();
        }
    }

    private void parseText(String xml)
    {
        try
        {
            // The Parser throws only unchecked exceptions, including the NumberFormatException
            // from a bad character reference, so this one catch covers every kind of malformed
            // text.
            new Parser(xml).parseRoot(this);
        }
        catch (RuntimeException e)
        {
            // Clears whatever was already stored, so a failed parse never leaves a half-filled
            // bundle.
            values.clear();
            attributes.clear();
            headerKeys.clear();
            error = true;
        }
    }

    public final boolean hasError()
    {
        return error;
    }

    // --- type and version ---

    public final String getType()
    {
        return type;
    }

    public final boolean isType(String name)
    {
        // name must be non-null, and a null type never matches.
        return name.equals(type);
    }

    public final int getVersion()
    {
        return version;
    }

    /**
     * Returns the version after checking that this bundle has the given type and a version no
     * newer than maxVersion; otherwise throws ConfigBundleException.
     */
    public final int checkTypeVersion(String expectedType, int maxVersion)
    {
        // For example, type "Task" at version 3 checked against maxVersion 2 passes the type test
        // and then throws the version-too-new error.
        if (!expectedType.equals(type))
            throw new ConfigBundleException(R.string.bundle_wrong_type,
                    "expected type " + expectedType + ", found " + type);
        if (version > maxVersion)
            throw new ConfigBundleException(R.string.bundle_version_too_new,
                    type + " version " + version + " is newer than " + maxVersion);
        return version;
    }

    // --- keys ---

    /**
     * The key of the index'th item of a list stored under key.
     */
    public static String indexedKey(String key, int index)
    {
        // Plain concatenation, so indexedKey("act", 3) gives "act3".
        return key + index;
    }

    /**
     * The key under which argument number index is stored.
     */
    public static String argKey(String key, int index)
    {
        return key + index;
    }

    /**
     * A copy of the keys, in stored order.
     */
    public final Set keys()
    {
        // Returning a copy lets the caller reorder the set with prepareKeys without touching the
        // stored order.
        return new LinkedHashSet<String>(values.keySet());
    }

    /**
     * Orders indexed keys (as from keys()) by prefix, then by number, so list items come back
     * in their list order whatever the source.
     */
    public static void prepareKeys(Set keys)
    {
        // Every element must be a String, and the set must keep insertion order (as the
        // LinkedHashSet from keys() does), or the sorted order is lost again on addAll.
        List<String> sorted = new ArrayList<String>();
        for (Object k : keys)
            sorted.add((String) k);
        Collections.sort(sorted, (a, b) -> {
            String pa = prefixOf(a), pb = prefixOf(b);
            int c = pa.compareTo(pb);
            if (c != 0)
                return c;
            // A key with no trailing digits parses as -1, so "a" sorts before "a0". Numbers
            // compare as numbers: "a2" comes before "a10" even though the strings compare the
            // other way round.
            return Long.compare(parseLong(a.substring(pa.length()), -1), parseLong(b.substring(pb.length()), -1));
        });
        keys.clear();
        keys.addAll(sorted);
    }

    private static String prefixOf(String key)
    {
        int end = key.length();
        // Strips every trailing digit, so "act12" gives "act" and "12" gives an empty prefix.
        while (end > 0 && Character.isDigit(key.charAt(end - 1)))
            end--;
        return key.substring(0, end);
    }

    public final boolean hasKey(String key)
    {
        return values.containsKey(key);
    }

    public final void remove(String key)
    {
        // Clearing all three maps stops an attribute-only key or a header key from reappearing on
        // the next write.
        values.remove(key);
        attributes.remove(key);
        headerKeys.remove(key);
    }

    /**
     * Marks keys as header keys: they are written as attributes of this bundle's element.
     */
    public final void addKeys(String[] keys)
    {
        // This only marks the keys; their values still have to be put. write turns a marked key
        // into an attribute only when its value is a String and the key is an XML name.
        Collections.addAll(headerKeys, keys);
    }

    /**
     * Drops up to maxKeys header keys (those read from the element's attributes), leaving the
     * bundle's items.
     */
    public final void skipHeader(int maxKeys)
    {
        // For a parsed bundle, the front of this set holds the element's attributes in document
        // order (excluding ver and key), so the first maxKeys of them are removed from both
        // headerKeys and values.
        Iterator<String> it = headerKeys.iterator();
        for (int i = 0; i < maxKeys && it.hasNext(); i++)
        {
            values.remove(it.next());
            it.remove();
        }
    }

    // --- values ---

    public final String getString(String key)
    {
        return getString(key, null);
    }

    public final String getString(String key, String def)
    {
        Object v = values.get(key);
        // A child bundle stored under the key also yields def.
        return (v instanceof String) ? (String) v : def;
    }

    public final void putString(String key, String value)
    {
        // A null value removes only the value; any attributes stored for the key stay.
        if (value == null)
            values.remove(key);
        else
            values.put(key, value);
    }

    public final int getInt(String key)
    {
        return getInt(key, 0);
    }

    public final int getInt(String key, int def)
    {
        // The text is trimmed first, so "42 " gives 42, while "abc" or an out-of-range number
        // gives def.
        return parseInt(getString(key), def);
    }

    public final void putInt(String key, int value)
    {
        values.put(key, Integer.toString(value));
    }

    public final long getLong(String key)
    {
        return getLong(key, 0L);
    }

    public final long getLong(String key, long def)
    {
        return parseLong(getString(key), def);
    }

    public final void putLong(String key, long value)
    {
        values.put(key, Long.toString(value));
    }

    public final boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean def)
    {
        String s = getString(key);
        // Only a missing key gives def; any text other than "true" (ignoring case) gives false.
        return (s == null) ? def : Boolean.parseBoolean(s);
    }

    public final void putBoolean(String key, boolean value)
    {
        values.put(key, Boolean.toString(value));
    }

    public final double getDouble(String key)
    {
        String s = getString(key);
        try
        {
            // There is no default parameter: a missing or unparsable value gives 0.
            return (s == null) ? 0 : Double.parseDouble(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public final void putDouble(String key, double value)
    {
        values.put(key, Double.toString(value));
    }

    public final float getFloat(String key, float def)
    {
        String s = getString(key);
        try
        {
            return (s == null) ? def : Float.parseFloat(s);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public final void putFloat(String key, float value)
    {
        values.put(key, Float.toString(value));
    }

    /**
     * A set of Integers stored comma-separated; empty when the key is missing.
     */
    public final Set getIntSet(String key)
    {
        Set<Integer> set = new HashSet<Integer>();
        String s = getString(key);
        // An empty stored string yields an empty set. Each part is trimmed, and a part that is not
        // a number then throws NumberFormatException.
        if (s != null)
            for (String part : s.split(","))
                if (part.length() > 0)
                    set.add(Integer.valueOf(part.trim()));
        return set;
    }

    public final void putIntSet(String key, Set set)
    {
        // Each element's toString is joined with commas in the set's iteration order. An empty set
        // stores "", which getIntSet reads back as empty.
        StringBuilder sb = new StringBuilder();
        for (Object o : set)
        {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(o);
        }
        values.put(key, sb.toString());
    }

    private static int parseInt(String s, int def)
    {
        try
        {
            return (s == null) ? def : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    private static long parseLong(String s, long def)
    {
        try
        {
            return (s == null) ? def : Long.parseLong(s.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    // --- attributes ---

    public final String getAttribute(String key, String name)
    {
        Map<String, String> attrs = attributes.get(key);
        // Null when the key has no attributes or lacks this name.
        return (attrs == null) ? null : attrs.get(name);
    }

    public final void putAttribute(String key, String name, String value)
    {
        Map<String, String> attrs = attributes.get(key);
        if (attrs == null)
        {
            // The map is created lazily, so a key can carry attributes without having any value.
            attrs = new LinkedHashMap<String, String>();
            attributes.put(key, attrs);
        }
        // A null value is stored, but writeValue skips null attributes.
        attrs.put(name, value);
    }

    // --- children ---

    /**
     * The child bundle under key, or null when there is none.
     */
    public final ConfigBundle getBundle(String key)
    {
        Object v = values.get(key);
        // A String stored under the key also gives null.
        return (v instanceof ConfigBundle) ? (ConfigBundle) v : null;
    }

    public final void putBundle(String key, ConfigBundle child)
    {
        if (child == null)
            values.remove(key);
        else
            values.put(key, child);
    }

    /**
     * Packs each item under indexedKey(key, i), in the collection's order.
     */
    public final void putList(String key, Collection items, int flags)
    {
        int i = 0;
        // Indices start at 0, so two items under "act" become "act0" and "act1". Existing entries
        // with those keys are overwritten.
        for (Object item : items)
            values.put(indexedKey(key, i++), pack(item, flags));
    }

    /**
     * Packs the map's values as a list (putList) under the prefix.
     */
    public final void putEntities(String prefix, Map items, int flags)
    {
        // Only the values are stored, in the map's iteration order; the map's keys are dropped.
        putList(prefix, items.values(), flags);
    }

    /**
     * Packs one of the app's serialisable objects through its interface.
     */
    private static ConfigBundle pack(Object item, int flags)
    {
        // The checks run in order and the first matching type wins, which decides the result for
        // an object that implements more than one of these interfaces.
        if (item instanceof ConfigBundle)
            return (ConfigBundle) item;
        if (item instanceof EventMatcher)
            return ((EventMatcher) item).serialize(flags);
        if (item instanceof BundleStorable)
            return ((BundleStorable) item).serialize(flags);
        if (item instanceof Packable)
            return ((Packable) item).toPacked(flags);
        if (item instanceof Storable)
            return ((Storable) item).toData(flags);
        if (item instanceof Serializable)
            return ((Serializable) item).toXml(flags);
        if (item instanceof EntityResolver)
            return ((EntityResolver) item).buildXmlData(flags);
        throw new IllegalArgumentException("cannot pack " + item.getClass().getName());
    }

    // --- XML out ---

    /**
     * This bundle as indented XML text.
     */
    public final String toText(int flags)
    {
        StringBuilder sb = new StringBuilder();
        // The root is written at depth 0 with no key attribute and ends without a trailing
        // newline.
        write(sb, null, 0);
        return sb.toString();
    }

    private void write(StringBuilder sb, String key, int depth)
    {
        String tag = isXmlName(type) ? type : NO_TYPE_TAG;
        indent(sb, depth);
        sb.append('<').append(tag);
        if (key != null)
            appendAttr(sb, ATTR_KEY, key);
        appendAttr(sb, ATTR_VERSION, Integer.toString(version));
        // Header keys that cannot become attributes are skipped here and written as ordinary value
        // elements by the loop below.
        for (String h : headerKeys)
            if (values.get(h) instanceof String && isXmlName(h))
                appendAttr(sb, h, (String) values.get(h));
        sb.append('>').append('\n');

        // Records every key that has a value, so the attribute-only pass below does not write any
        // key twice.
        Set<String> written = new HashSet<String>();
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            String k = e.getKey();
            written.add(k);
            if (e.getValue() instanceof ConfigBundle)
                ((ConfigBundle) e.getValue()).write(sb, k, depth + 1);
            else if (!headerKeys.contains(k) || !isXmlName(k))
                writeValue(sb, k, (String) e.getValue(), depth + 1);
        }
        // Keys that have attributes but no value.
        for (String k : attributes.keySet())
            if (!written.contains(k))
                writeValue(sb, k, null, depth + 1);

        indent(sb, depth);
        sb.append("</").append(tag).append('>');
        // Only nested elements end with a newline, so the root's closing tag ends the text.
        if (depth > 0)
            sb.append('\n');
    }

    private void writeValue(StringBuilder sb, String key, String value, int depth)
    {
        // A key that is not an XML name, or is "v" itself, is written as a "v" element carrying a
        // key attribute, so "1st" becomes <v key="1st">.
        boolean plain = isXmlName(key) && !key.equals(VALUE_TAG);
        String tag = plain ? key : VALUE_TAG;
        indent(sb, depth);
        sb.append('<').append(tag);
        if (!plain)
            appendAttr(sb, ATTR_KEY, key);
        Map<String, String> attrs = attributes.get(key);
        if (attrs != null)
            for (Map.Entry<String, String> a : attrs.entrySet())
                if (a.getValue() != null)
                    appendAttr(sb, a.getKey(), a.getValue());
        // A self-closed element reads back with null text, so the key stays without a value. An
        // empty string is written as <k></k> and reads back as "".
        if (value == null)
            sb.append("/>");
        else
            sb.append('>').append(escapeXml(value)).append("</").append(tag).append('>');
        sb.append('\n');
    }

    private static void indent(StringBuilder sb, int depth)
    {
        for (int i = 0; i < depth; i++)
            sb.append('\t');
    }

    private static void appendAttr(StringBuilder sb, String name, String value)
    {
        sb.append(' ').append(name).append("=\"").append(escapeXml(value)).append('"');
    }

    private static boolean isXmlName(String s)
    {
        // A name starting with "xml" in any letter case is rejected. Only ASCII is accepted: a
        // letter or '_' first, then also digits, '-' and '.'. So "a.b" passes and "2x" fails.
        if (s == null || s.isEmpty() || s.regionMatches(true, 0, "xml", 0, 3))
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_'
                    || (i > 0 && ((c >= '0' && c <= '9') || c == '-' || c == '.'));
            if (!ok)
                return false;
        }
        return true;
    }

    /**
     * Escapes markup characters, and control characters and line ends as character references,
     * so any string reads back unchanged.
     */
    public static String escapeXml(String s)
    {
        // s must be non-null. Tab, newline and carriage return are all below 0x20, so a newline
        // becomes "&#10;" and reaches the parser's unescape as a reference rather than as raw
        // whitespace.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default:
                    if (c < 0x20 || c == 0x7f)
                        sb.append("&#").append((int) c).append(';');
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the bundle format's description for the data definition file.
     */
    public static void appendDataDef(StringBuilder sb)
    {
        // The attribute and element names come from the same constants that write and fill use.
        sb.append("\t<bundle element=\"type\" versionAttribute=\"").append(ATTR_VERSION)
                .append("\" keyAttribute=\"").append(ATTR_KEY)
                .append("\" valueElement=\"key\" otherKeyElement=\"").append(VALUE_TAG)
                .append("\"/>\n");
    }

    // --- XML in ---

    /**
     * A small XML reader: elements, attributes, text, entity and character references, CDATA;
     * the declaration, comments, processing instructions and DOCTYPE are skipped. Throws
     * IllegalArgumentException on malformed text.
     */
    private static final class Parser
    {
        private final String s;
        /**
         * The read position, advanced by every method below; each element call starts at its '<'
         * and stops just past its end tag.
         */
        private int pos = 0;

        Parser(String s)
        {
            if (s == null)
                throw new IllegalArgumentException("no text");
            this.s = s;
        }

        void parseRoot(ConfigBundle into)
        {
            skipMisc();
            Element root = element();
            skipMisc();
            // Exactly one root element is allowed, followed only by space, comments or processing
            // instructions.
            if (pos != s.length())
                throw new IllegalArgumentException("text after root element");
            fill(into, root);
        }

        private static void fill(ConfigBundle b, Element el)
        {
            // Mirrors write: the fallback tag reads back as a null type.
            b.type = el.name.equals(NO_TYPE_TAG) ? null : el.name;
            for (Map.Entry<String, String> a : el.attrs.entrySet())
            {
                if (a.getKey().equals(ATTR_VERSION))
                    b.version = parseInt(a.getValue(), 0);
                else if (!a.getKey().equals(ATTR_KEY))
                {
                    b.values.put(a.getKey(), a.getValue());
                    b.headerKeys.add(a.getKey());
                }
            }
            for (Element child : el.children)
            {
                // The key attribute takes precedence over the element name, which undoes
                // writeValue's "v" form.
                String key = child.attrs.containsKey(ATTR_KEY) ? child.attrs.get(ATTR_KEY) : child.name;
                // An element with a ver attribute or any children is a bundle; everything else is
                // a value.
                if (child.isBundle())
                {
                    ConfigBundle cb = new ConfigBundle(null, 0);
                    fill(cb, child);
                    b.values.put(key, cb);
                }
                else
                {
                    // text is null only for a self-closed element, so an attribute-only key gets
                    // no value.
                    if (child.text != null)
                        b.values.put(key, child.text);
                    for (Map.Entry<String, String> a : child.attrs.entrySet())
                        if (!a.getKey().equals(ATTR_KEY))
                            b.putAttribute(key, a.getKey(), a.getValue());
                }
            }
        }

        private void skipMisc()
        {
            while (true)
            {
                skipSpace();
                // Loops so that any mix of declarations, comments and DOCTYPE before or after the
                // root is skipped.
                if (s.startsWith("<?", pos))
                    pos = indexAfter("?>");
                else if (s.startsWith("<!--", pos))
                    pos = indexAfter("-->");
                else if (s.startsWith("<!DOCTYPE", pos))
                    pos = indexAfter(">");
                else
                    return;
            }
        }

        private int indexAfter(String end)
        {
            int i = s.indexOf(end, pos);
            if (i < 0)
                throw new IllegalArgumentException("unterminated " + end);
            return i + end.length();
        }

        private void skipSpace()
        {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
        }

        private void expect(char c)
        {
            if (pos >= s.length() || s.charAt(pos) != c)
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            pos++;
        }

        private String name()
        {
            // Reads up to whitespace or one of = > / <, so any other character is accepted in a
            // name.
            int start = pos;
            while (pos < s.length())
            {
                char c = s.charAt(pos);
                if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<')
                    break;
                pos++;
            }
            if (pos == start)
                throw new IllegalArgumentException("name expected at " + pos);
            return s.substring(start, pos);
        }

        private Element element()
        {
            expect('<');
            Element el = new Element(name());
            while (true)
            {
                skipSpace();
                // A self-closed element returns with text still null.
                if (s.startsWith("/>", pos))
                {
                    pos += 2;
                    return el;
                }
                if (pos < s.length() && s.charAt(pos) == '>')
                {
                    pos++;
                    break;
                }
                String an = name();
                skipSpace();
                expect('=');
                skipSpace();
                if (pos >= s.length())
                    throw new IllegalArgumentException("attribute value expected");
                char q = s.charAt(pos);
                if (q != '"' && q != '\'')
                    throw new IllegalArgumentException("quote expected at " + pos);
                pos++;
                // The value runs to the next matching quote and is then unescaped.
                int end = s.indexOf(q, pos);
                if (end < 0)
                    throw new IllegalArgumentException("unterminated attribute");
                el.attrs.put(an, unescape(s.substring(pos, end)));
                pos = end + 1;
            }
            // Text pieces are concatenated across child elements. A bundle's indentation
            // whitespace collects here too, but fill ignores text for bundles.
            StringBuilder text = new StringBuilder();
            while (true)
            {
                if (pos >= s.length())
                    throw new IllegalArgumentException("unclosed element " + el.name);
                if (s.startsWith("</", pos))
                {
                    pos += 2;
                    if (!name().equals(el.name))
                        throw new IllegalArgumentException("mismatched end tag of " + el.name);
                    skipSpace();
                    expect('>');
                    break;
                }
                else if (s.startsWith("<![CDATA[", pos))
                {
                    int end = s.indexOf("]]>", pos);
                    if (end < 0)
                        throw new IllegalArgumentException("unterminated CDATA");
                    // Nine is the length of "<![CDATA["; CDATA content is appended raw, without
                    // unescaping.
                    text.append(s, pos + 9, end);
                    pos = end + 3;
                }
                else if (s.startsWith("<!--", pos) || s.startsWith("<?", pos))
                    pos = indexAfter(s.startsWith("<!--", pos) ? "-->" : "?>");
                else if (s.charAt(pos) == '<')
                    el.children.add(element());
                else
                {
                    // Plain text runs to the next '<' or to the end, which the next loop pass then
                    // reports as an unclosed element.
                    int end = s.indexOf('<', pos);
                    if (end < 0)
                        end = s.length();
                    text.append(unescape(s.substring(pos, end)));
                    pos = end;
                }
            }
            el.text = text.toString();
            return el;
        }

        private static String unescape(String t)
        {
            // Text without '&' is returned as is, skipping the copy.
            if (t.indexOf('&') < 0)
                return t;
            StringBuilder sb = new StringBuilder(t.length());
            int i = 0;
            while (i < t.length())
            {
                char c = t.charAt(i);
                if (c != '&')
                {
                    sb.append(c);
                    i++;
                    continue;
                }
                int semi = t.indexOf(';', i);
                if (semi < 0)
                    throw new IllegalArgumentException("bad reference");
                // For "&#10;" the reference is "#10", giving code point 10, and "&#x41;" gives
                // 'A'. An unknown name or a missing ';' throws, which parseText turns into the
                // error state.
                String ref = t.substring(i + 1, semi);
                if (ref.equals("amp")) sb.append('&');
                else if (ref.equals("lt")) sb.append('<');
                else if (ref.equals("gt")) sb.append('>');
                else if (ref.equals("quot")) sb.append('"');
                else if (ref.equals("apos")) sb.append('\'');
                else if (ref.startsWith("#x") || ref.startsWith("#X"))
                    sb.appendCodePoint(Integer.parseInt(ref.substring(2), 16));
                else if (ref.startsWith("#"))
                    sb.appendCodePoint(Integer.parseInt(ref.substring(1)));
                else
                    throw new IllegalArgumentException("unknown entity " + ref);
                i = semi + 1;
            }
            return sb.toString();
        }
    }

    /**
     * A plain node of the parsed tree, which lives only until fill has copied it.
     */
    private static final class Element
    {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();
        String text = null;

        Element(String name)
        {
            this.name = name;
        }

        boolean isBundle()
        {
            // Every written bundle carries ver, so even an empty child bundle reads back as a
            // bundle and not as a value.
            return attrs.containsKey(ATTR_VERSION) || !children.isEmpty();
        }
    }
}
