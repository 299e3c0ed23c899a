/*
 * Parses an XML file into a Config object through a single enum instance.
 */
package xmlconfig;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;

import javabean.Config;

public enum Xmlconfig {
	INSTANCE;  
	public Config getXmlConfig(String Filename) throws Exception{
		XStream xs=new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xs);
		// Only classes in javabean and its subpackages may be created from the XML.
		xs.allowTypesByWildcard(new String[] {"javabean.**"});
		// A file that cannot be opened throws FileNotFoundException to the caller.
		FileInputStream fis=new FileInputStream(Filename);
		// The root element config maps onto Config.
		xs.alias("config", Config.class);
		Config r;
		try {
			r=(Config)xs.fromXML(fis);
		} finally {
			fis.close();
		}
		return r;
		
	
}
}
