/*
 * Loads the icon pack chosen in Prefs on a background thread. It reads the pack's appfilter
 * mapping from component names to drawable names. Only apps known to Prefs are kept, duplicates
 * are dropped and the list is sorted. The icons then go to Theme on the main thread, and the
 * chathead list is refreshed if it exists.
 */
package robj.floating.notifications.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import robj.floating.notifications.App;
import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.models.Icon;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;

public class IconPackUtils {

	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it. applyIcons touches
	 * views, so it must stay in onPostExecute.
	 */
	public static void loadIconPack() {
		new AsyncTask<Void, Void, ArrayList>() {

			@Override
			protected ArrayList doInBackground(Void... params) {
				return loadIcons(params);
			}

			@Override
			protected void onPostExecute(ArrayList icons) {
				applyIcons(icons);
			}

			protected ArrayList loadIcons(Void... params) {
				ArrayList icons = new ArrayList();
				try {
					Log.d("Service",
							"Attempting to load icon pack: " + Prefs.getInstance().getIconPack());
					Resources res = App
							.getInstance()
							.getPackageManager()
							.getResourcesForApplication(Prefs.getInstance().getIconPack());
					// fall back to the asset copy when the xml resource can't be read
					try {
						parseAppFilterXml(res, icons);
					} catch (Exception e) {
						parseAssetAppFilter(res, icons);
					}
					// Dropping duplicates depends on the equals and hashCode of Icon, and sorting
					// on its compareTo.
					Set<Icon> set = new HashSet<Icon>();
					set.addAll(icons);
					icons.clear();
					icons.addAll(set);
					Collections.sort(icons);
					Log.d("Service", icons.size() + " icons loaded..");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Service", "Failed to load icon pack: " + Prefs.getInstance().getIconPack());
					// Any failure, including a pack that is not installed, gives an empty list,
					// and applyIcons still runs with it.
					icons.clear();
				}
				return icons;
			}

			protected void applyIcons(ArrayList icons) {
				Theme.getInstance().addIcons(icons);
				if (ChatheadHandler.hasInstance()) {
					ChatheadHandler.getInstance().getListView().getAdapter().resetEmpty();
					ChatheadHandler.getInstance().getListView().refreshSize();
				}
			}

		}.execute();

	}

	/**
	 * Takes attributes by position: the first is the component and the second the drawable. Items
	 * with fewer than two attributes are skipped. If the pack has no appfilter xml, getIdentifier
	 * gives 0 and getXml throws, so the caller falls back to the asset.
	 */
	public static void parseAppFilterXml(Resources res, ArrayList icons) throws IOException,
			XmlPullParserException {
		XmlResourceParser parser = res.getXml(res.getIdentifier("appfilter", "xml",
				Prefs.getInstance().getIconPack()));
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					if (parser.getAttributeCount() > 1) {
						String componentName = parser.getAttributeValue(0);
						componentName = componentName.replace("ComponentInfo{", "").replace("}", "");
						// Example: "ComponentInfo{com.a/com.a.Main}" becomes ["com.a",
						// "com.a.Main"], and each part is checked against Prefs, so a plain
						// package name can match.
						String[] packageAndActivityNames = componentName.split("/");
						String drawableName = parser.getAttributeValue(1);
						for (String app : packageAndActivityNames) {
							if (Prefs.getInstance().hasApp(app)) {
								icons.add(new Icon(app, drawableName));
							}
						}
					}
				}
				eventType = parser.nextToken();
			}
		} finally {
			parser.close();
		}
	}

	/**
	 * Reads the asset copy of appfilter.xml with DOM and takes attributes by name ("component" and
	 * "drawable") rather than by position.
	 */
	public static void parseAssetAppFilter(Resources res, ArrayList icons) throws IOException, ParserConfigurationException, SAXException {
		InputStream appfilterXml = res.getAssets().open("appfilter.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the file comes from another package, so external entities are not resolved
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document;
		try {
			document = builder.parse(appfilterXml);
		} finally {
			// Closes the asset stream whether or not parsing succeeds.
			appfilterXml.close();
		}
		NodeList itemNodes = document.getElementsByTagName("item");
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node n = itemNodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element item = (Element) n;
				String drawable = item.getAttribute("drawable");
				String componentName = item.getAttribute("component");
				componentName = componentName.replace("ComponentInfo{", "").replace("}", "");
				String[] packageAndActivityNames = componentName.split("/");
				for (String app : packageAndActivityNames) {
					if (Prefs.getInstance().hasApp(app)) {
						icons.add(new Icon(app, drawable));
					}
				}
			}
		}
	}
}
