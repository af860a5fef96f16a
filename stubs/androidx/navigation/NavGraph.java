/* Stand-in for navigation 1.0.0 (not served): a graph read from res/navigation. */
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

public final class NavGraph extends NavDestination {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final SparseArray<NavDestination> nodes = new SparseArray<>();
    private int startDestination;

    private NavGraph(int id) {
        super(id, null, null);
    }

    public int getStartDestination() {
        return startDestination;
    }

    public void setStartDestination(int startDestination) {
        this.startDestination = startDestination;
    }

    public NavDestination findNode(int id) {
        return nodes.get(id);
    }

    /** Reads the graph: destinations with their ids, classes and labels; actions with destination and popUpTo. */
    public static NavGraph inflate(Context context, int graphRes) {
        String pkg = context.getPackageName();
        int startAttr = context.getResources().getIdentifier("startDestination", "attr", pkg);
        int destAttr = context.getResources().getIdentifier("destination", "attr", pkg);
        int popUpToAttr = context.getResources().getIdentifier("popUpTo", "attr", pkg);
        int inclusiveAttr = context.getResources().getIdentifier("popUpToInclusive", "attr", pkg);
        XmlResourceParser parser = context.getResources().getXml(graphRes);
        NavGraph graph = null;
        NavDestination current = null;
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && !"action".equals(parser.getName())
                        && !"argument".equals(parser.getName())) current = null;
                if (event != XmlPullParser.START_TAG) continue;
                int id = parser.getAttributeResourceValue(ANDROID, "id", 0);
                switch (parser.getName()) {
                    case "navigation":
                        graph = new NavGraph(id);
                        graph.startDestination = attr(parser, startAttr);
                        break;
                    case "action":
                        boolean inclusive = false;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeNameResource(i) == inclusiveAttr) {
                                inclusive = parser.getAttributeBooleanValue(i, false);
                            }
                        }
                        // Only popUpTo and popUpToInclusive are read into the options, while the
                        // library also reads an action's launchSingleTop and its enter, exit and
                        // pop animations.
                        NavAction action = new NavAction(attr(parser, destAttr),
                                new NavOptions(attr(parser, popUpToAttr), inclusive));
                        (current != null ? current : graph).actions.put(id, action);
                        break;
                    // Arguments are skipped, so a destination gets no default argument values from
                    // the graph, unlike the library, which reads them.
                    case "argument":
                        break;
                    default:
                        String label = parser.getAttributeValue(ANDROID, "label");
                        current = new NavDestination(id, parser.getAttributeValue(ANDROID, "name"), label);
                        graph.nodes.put(id, current);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read navigation graph", e);
        } finally {
            parser.close();
        }
        return graph;
    }

    private static int attr(XmlResourceParser parser, int attrId) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeNameResource(i) == attrId) return parser.getAttributeResourceValue(i, 0);
        }
        return 0;
    }
}
