/*
 * Downloads a promotion XML feed and, through SAX callbacks, collects the title, icon link and
 * market link of each app element into three public parallel lists. The constructor builds the
 * feed address from string resources. parseXML then streams and parses the feed, with startElement
 * capturing an app's attributes and endElement committing them. Apps whose market link contains
 * this app's own package name are left out. parseXML throws a message-less Exception when the
 * download or parse fails or when no app was kept.
 */
package com.lantavel.template.promotion;

import android.content.Context;
import android.util.Log;

import com.lantavel.template.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LatestAppsParser extends DefaultHandler{

	boolean stopParse = false;
	final String SERVER_ADDRESS_PREFIX = "http://promotion.example/content/keyboards/";
	Context context;
	String serverXMLLocation ="";
	String serverInterstitialIconLocation ="";
	/**
	 * Counts committed entries, so it always matches each list's size; parseXML checks it for
	 * zero.
	 */
	public int sizeOfLists = 0;


	String	icon,
	marketLink,
	title;

	/**
	 * Set when an entry was dropped because its link names this app's package.
	 */
	boolean samePackageNameFound = false;
	public ArrayList<String> appTitles= new ArrayList<String>(),
		appIconLinks= new ArrayList<String>(),
		appMarketLinks= new ArrayList<String>();
	
	public ArrayList<String> tempAppTitles = new ArrayList<String>();
	int refreshPeriod = 0;

	public LatestAppsParser(Context context, int refreshPeriod){
		
		this.context = context;
		this.refreshPeriod = refreshPeriod;
		
		// Feed address is the prefix, the directory resource, a separator and the file-name
		// resource; File.separator is "/" on Android, which also fits a URL path.
		serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);
		serverInterstitialIconLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException, NumberFormatException {

		if (qName.equalsIgnoreCase("app")) {
			// Missing attributes become empty strings, so endElement never sees null; each app
			// start tag overwrites the previous app's values.
			icon = (attributes.getValue("gameIconLink")!=null) ? attributes.getValue("gameIconLink") : "";
			marketLink = attributes.getValue("googlePlayLink")!=null ? attributes.getValue("googlePlayLink") : "";
			title = attributes.getValue("title")!=null ? attributes.getValue("title"):"";
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

		Log.v("XML_TEST_PARSE", "end element>>>>>");

		// Commits on the closing app tag, pairing with the values captured by its start tag.
		if (qName.equalsIgnoreCase("app")) {
			Log.v("XML_TEST_PARSE", "</app>");
			// Case-insensitive substring test: with package a.b, a link containing "A.B" is
			// excluded and only sets samePackageNameFound.
			if(!(marketLink.toLowerCase().contains(context.getPackageName().toLowerCase()))) {
				appTitles.add(title);
				appIconLinks.add(icon);
				appMarketLinks.add(marketLink);
				sizeOfLists++;
			}else{
				samePackageNameFound = true;
			}
		}
	}
	/**
	 * Synchronized so two calls on one parser cannot append to the lists at once; the lists are
	 * never cleared, so a second call adds to earlier results.
	 */
	public synchronized void parseXML(Context context) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities of the downloaded XML from being resolved, where the parser supports it
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
		// ParserAdapter wraps the SAX1 Parser so this handler receives SAX2 startElement and
		// endElement callbacks.
		SAXParser saxParser = factory.newSAXParser();
		Parser parser = saxParser.getParser();
		ParserAdapter pa = new ParserAdapter(parser);
		pa.setContentHandler(this);


		File filesDir = context.getFilesDir();
		File destinationPath = new File(filesDir.getAbsolutePath() + File.separator +context.getPackageName());
		if(!destinationPath.exists())
			destinationPath.mkdirs();
		
		File file = new File(destinationPath,context.getString(R.string.cross_promotion_xml));
		
		try {
			Log.v("XML_TEST", "pokusava da pokupi fajl sa servera i da ga snimi");
			URL xmlServerURL = new URL(serverXMLLocation);
			// Reads the feed directly from the URL stream and forces UTF-8 decoding.
			InputSource in = new InputSource(xmlServerURL.openStream());
			in.setEncoding("UTF-8");
			 // parse the file and also register this class for call backs
			pa.parse(in);
		} catch (Exception e) {
			Log.e("XML_TEST", "ne moze da povuce fajl sa neta");
			// Any download or parse failure becomes a plain Exception, so the caller sees no
			// message or cause.
			throw new Exception();
		}
		// A feed that parsed but kept no apps, for example one listing only this app, is also
		// reported as a failure.
		if(sizeOfLists == 0){
			throw new Exception();
		}

	}
}
