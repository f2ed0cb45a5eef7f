/*
 * Builds MathML text from an equation's boxes: it assembles a DOM document with one math element
 * and serializes it with a Transformer. Presentation output asks each Box to write itself, while
 * content output runs the nested ContentConverter, a recursive-descent parser over a row of boxes.
 * Every fixed form calls getFormattedMathML with set options. The URL-encoded forms stack
 * URLEncoder on the packed text, so decoding once or twice gives that text back.
 */
package welmefen.util;

import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import welmefen.app.Equation;
import welmefen.schema.Box;
import welmefen.schema.Token;

/**
 * The equation as MathML text, presentation or content, in the forms that a page asks for.
 */
public class EquationUtilities {
    private static final String NAMESPACE = "http://www.w3.org/1998/Math/MathML";

    /**
     * attributeOption 2 gives content MathML, any other presentation MathML. namespaceOption 0 writes
     * no namespace, 1 xmlns on math, 2 the m: prefix. A non-empty version starts the text with an
     * XML declaration.
     */
    public static String getFormattedMathML(Equation eq, int attributeOption, int namespaceOption,
            boolean prettyPrinting, String version, int indentAmount, boolean selectionOnly) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.setXmlStandalone(true);
            // The prefix is glued onto every element name, here and in the writers and converter
            // below. Elements are created without a namespace, so xmlns:m is only an ordinary
            // attribute, as the m: test output shows.
            String prefix = namespaceOption == 2 ? "m:" : "";
            Element math = document.createElement(prefix + "math");
            if (namespaceOption == 1) {
                math.setAttribute("xmlns", NAMESPACE);
            } else if (namespaceOption == 2) {
                math.setAttribute("xmlns:m", NAMESPACE);
            }
            document.appendChild(math);
            // With selectionOnly the items come from getSelectedItems; otherwise they are the
            // top-level children of the root row.
            List<Box> items = selectionOnly ? eq.getSelectedItems() : eq.root.children;
            if (attributeOption != 2) {
                // Presentation writes each item as a sibling under math, while content turns the
                // whole row into one element.
                items.forEach(item -> math.appendChild(item.write(document, prefix)));
            } else if (!items.isEmpty()) {
                math.appendChild(new ContentConverter(document, prefix, eq).convert(items));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // A null or empty version means no XML declaration; any other text becomes the
            // declaration's version.
            boolean declaration = version != null && !version.isEmpty();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            if (declaration) {
                transformer.setOutputProperty(OutputKeys.VERSION, version);
            }
            if (prettyPrinting) {
                // Indent and indent-amount are set only when pretty printing, so packed output has
                // no whitespace between elements. With an amount of 3, each child line starts with
                // three spaces.
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "" + indentAmount);
            }
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            // The trim drops the line break an indenting serializer can leave after the root.
            return out.toString().trim();
        } catch (Exception e) {
            // Any parser or transformer failure is rethrown unchecked, so none of the public
            // methods declares a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getMathML(Equation eq) {
        // Pretty printed with two-space indent, no namespace, no declaration and the whole
        // equation.
        return getFormattedMathML(eq, 0, 0, true, "", 2, false);
    }

    public static String getPackedMathML(Equation eq) {
        // With no indenting, this text matches the input markup exactly, which the round-trip
        // tests rely on.
        return getFormattedMathML(eq, 0, 0, false, "", 0, false);
    }

    public static String getURLEncodedMathML(Equation eq) {
        // Form encoding turns a space into + and a < into %3C.
        return URLEncoder.encode(getPackedMathML(eq), StandardCharsets.UTF_8);
    }

    public static String getDoubleEscapedMathML(Equation eq) {
        // Encoding again turns each % into %25, so a page must decode twice to reach the packed
        // text.
        return URLEncoder.encode(getURLEncodedMathML(eq), StandardCharsets.UTF_8);
    }

    public static String getContentMathML(Equation eq) {
        return getFormattedMathML(eq, 2, 0, true, "", 2, false);
    }

    public static String getPackedContentMathML(Equation eq) {
        return getFormattedMathML(eq, 2, 0, false, "", 0, false);
    }

    public static String getURLEncodedContentMathML(Equation eq) {
        return URLEncoder.encode(getPackedContentMathML(eq), StandardCharsets.UTF_8);
    }

    public static String getDoubleEscapedContentMathML(Equation eq) {
        return URLEncoder.encode(getURLEncodedContentMathML(eq), StandardCharsets.UTF_8);
    }

    public static boolean isEquationEmpty(Equation eq) {
        // Only the top-level row is checked, so a root holding just an empty mrow does not count
        // as empty.
        return eq.root.children.isEmpty();
    }

    public static String getURLDecodedString(String s) {
        // Null passes through as null instead of reaching URLDecoder.
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Turns {@code &lt; &gt; &quot; &amp;} back into characters. */
    public static String unescapeMathML(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; each entity is undone
        // one level only.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public static String unescapeSpecialChars(String s) {
        return unescapeMathML(s);
    }

    /**
     * Presentation to content MathML over the items of a row: relations, then plus and minus, then
     * times (also implicit) and divide, then function application and single items.
     */
    private static class ContentConverter {
        /**
         * Maps the text of an mo to the content element that names it. An mo whose text is missing
         * here gives null from operator() and so is treated as an operand, for example an opening
         * parenthesis.
         */
        private static final Map<String, String> OPERATORS = Map.ofEntries(Map.entry("+", "plus"),
                Map.entry("-", "minus"), Map.entry("\u2212", "minus"), Map.entry("\u00D7", "times"),
                Map.entry("\u00B7", "times"), Map.entry("*", "times"), Map.entry("/", "divide"),
                Map.entry("\u00F7", "divide"), Map.entry("=", "eq"), Map.entry("\u2260", "neq"), Map.entry("<", "lt"),
                Map.entry(">", "gt"), Map.entry("\u2264", "leq"), Map.entry("\u2265", "geq"));
        private final Document document;
        private final String prefix;
        private final Equation eq;
        /**
         * These hold the row being parsed and the index of its next unread item; every parsing
         * method reads and advances them.
         */
        private List<Box> items;
        private int position;

        ContentConverter(Document document, String prefix, Equation eq) {
            this.document = document;
            this.prefix = prefix;
            this.eq = eq;
        }

        /**
         * The outer row and position are saved and restored, so a nested mrow or layout slot can
         * be parsed by the same object mid-way through its parent. An empty row gives an empty ci.
         */
        Element convert(List<Box> row) {
            List<Box> outerItems = items;
            int outerPosition = position;
            items = row;
            position = 0;
            Element result = row.isEmpty() ? element("ci") : relation();
            items = outerItems;
            position = outerPosition;
            return result;
        }

        /** The content name of the operator at the position, or null. */
        private String operator() {
            Box item = position < items.size() ? items.get(position) : null;
            // Every mo box is assumed to be a Token; past the end the result is null.
            return item != null && "mo".equals(item.tag) ? OPERATORS.get(((Token) item).text) : null;
        }

        private boolean atClosingParenthesis() {
            return position < items.size() && "mo".equals(items.get(position).tag)
                    && ")".equals(((Token) items.get(position)).text);
        }

        /**
         * Lowest precedence, left-associative: a = b < c gives lt(eq(a, b), c), with each side
         * parsed by sum().
         */
        private Element relation() {
            Element left = sum();
            for (String op = operator(); op != null && op.matches("eq|neq|lt|gt|leq|geq"); op = operator()) {
                position++;
                left = apply(op, left, sum());
            }
            return left;
        }

        private Element sum() {
            Element left;
            // A leading minus negates only the first term, so −x − 1/y gives minus(minus(x),
            // divide(1, y)).
            if ("minus".equals(operator())) {
                position++;
                left = apply("minus", term());
            } else {
                left = term();
            }
            // Chained plus operators are merged by apply, so 2x + a×b + 1 gives one plus with
            // three arguments.
            for (String op = operator(); "plus".equals(op) || "minus".equals(op); op = operator()) {
                position++;
                left = apply(op, left, term());
            }
            return left;
        }

        private Element term() {
            Element left = factor();
            // The loop stops at the row's end or a closing parenthesis. An explicit times or
            // divide is consumed; any other mapped operator ends the term. A non-operator item
            // means implicit multiplication, so 2 x gives times(2, x).
            while (position < items.size() && !atClosingParenthesis()) {
                String op = operator();
                if ("times".equals(op) || "divide".equals(op)) {
                    position++;
                } else if (op != null) {
                    break;
                }
                left = apply(op == null ? "times" : op, left, factor());
            }
            return left;
        }

        private Element factor() {
            // A missing operand, as in a trailing plus, becomes an empty ci. It is made with
            // element() and not ci(), so it never gets a type hint.
            if (position >= items.size()) {
                return element("ci");
            }
            Box item = items.get(position++);
            String text = item instanceof Token ? ((Token) item).text : null;
            // A parenthesis parses a whole relation inside. The closing one is consumed only if
            // present, so an unclosed group runs to the row's end.
            if ("mo".equals(item.tag) && "(".equals(text)) {
                Element inner = relation();
                if (atClosingParenthesis()) {
                    position++;
                }
                return inner;
            }
            // An mi naming a built-in or user function is applied to the next factor. This happens
            // only when another item follows that is neither a mapped operator nor a closing
            // parenthesis, so a lone f stays ci f. Built-ins get their own element, others a ci:
            // "sin x f ( x + 1 )" gives times(sin(x), f(plus(x, 1))).
            if ("mi".equals(item.tag) && (Equation.FUNCTIONS.contains(text) || eq.functionNames.contains(text))
                    && position < items.size() && operator() == null && !atClosingParenthesis()) {
                Element function = Equation.FUNCTIONS.contains(text) ? element(text) : ci(text);
                return apply(function, factor());
            }
            switch (item.tag) {
            case "mn":
                return text("cn", text);
            case "mi":
                // This assumes mi boxes are Tokens. The two symbols become the empty pi and
                // infinity elements; any other identifier becomes a ci.
                return text.equals("\u03C0") ? element("pi") : text.equals("\u221E") ? element("infinity") : ci(text);
            case "mrow":
                return convert(item.children);
            case "mfrac":
                // Each child of a layout box is a row, parsed on its own through slot.
                return apply("divide", slot(item, 0), slot(item, 1));
            case "msup":
                return apply("power", slot(item, 0), slot(item, 1));
            case "msqrt":
                return apply("root", slot(item, 0));
            // The presentation order is base then index, but content puts degree before the base.
            case "mroot":
                Element degree = element("degree");
                degree.appendChild(slot(item, 1));
                return apply("root", degree, slot(item, 0));
            default:
                // Layouts with no rule here, such as msub, mtext or an unmapped mo like a comma,
                // keep their presentation markup inside a ci.
                Element ci = ci("");
                ci.appendChild(item.write(document, prefix));
                return ci;
            }
        }

        private Element slot(Box layout, int index) {
            // This needs the layout to have a child at the index; that child's own children form
            // the row that is parsed.
            return convert(layout.children.get(index).children);
        }

        /** An apply; plus and times take a further argument into an apply of their own. */
        private Element apply(String op, Element... arguments) {
            // Merging applies only to a left argument that is already an apply of the same plus or
            // times. (a+b)+c gives plus(a, b, c), but a+(b+c) keeps the parenthesised sum nested
            // as the second argument.
            Element first = arguments[0];
            if (op.matches("plus|times") && arguments.length == 2 && first.getTagName().equals(prefix + "apply")
                    && first.getFirstChild().getNodeName().equals(prefix + op)) {
                first.appendChild(arguments[1]);
                return first;
            }
            return apply(element(op), arguments);
        }

        private Element apply(Element head, Element... arguments) {
            // The head goes first, then the arguments in order, as content MathML's apply
            // requires.
            Element apply = element("apply");
            apply.appendChild(head);
            for (Element argument : arguments) {
                apply.appendChild(argument);
            }
            return apply;
        }

        private Element element(String name) {
            // The prefix keeps the m: option applied to content elements as well.
            return document.createElement(prefix + name);
        }

        private Element text(String name, String text) {
            Element element = element(name);
            element.setTextContent(text);
            return element;
        }

        private Element ci(String name) {
            Element ci = text("ci", name);
            // A non-empty contentHints gives every ci made here a type attribute, including
            // function names and wrapped presentation markup.
            if (eq.contentHints != null && !eq.contentHints.isEmpty()) {
                ci.setAttribute("type", eq.contentHints);
            }
            return ci;
        }
    }
}
