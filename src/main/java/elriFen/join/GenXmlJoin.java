/*
 * Serializes nested maps to XML or JSON with XStream through a single enum instance. Each call
 * builds a new XStream, aliases Map to "elrifen", and registers a fresh MapEntryConverter. The
 * converter writes each map entry as an element and recurses into HashMap values. Its fields track
 * nesting depth and the last element name, and all its recursive calls within one conversion share
 * them. Reading back through unmarshal turns one level of child elements into a map of names to
 * text.
 */
package elriFen.join;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import java.io.Writer;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public enum GenXmlJoin {
    
    INSTANCE;
    private static Logger theLogger = Logger.getLogger(GenXmlJoin.class.getName());

    public String execute(Map map) {
        // Dollar signs in names become "_-" and underscores stay single underscores, so keys with
        // underscores keep their spelling in element names.
        XStream toxml = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-","_")));
        
        toxml.alias("elrifen",Map.class);
        toxml.registerConverter(new MapEntryConverter());
        String xml = toxml.toXML(map);
        return xml;
        
    }

    public String executeJSON(Map map) {
        XStream toxml = new XStream(new JsonHierarchicalStreamDriver() {
            @Override
            public HierarchicalStreamWriter createWriter(Writer writer) {
                // DROP_ROOT_MODE leaves out the "elrifen" root wrapper in the JSON.
                return new JsonWriter(writer, JsonWriter.DROP_ROOT_MODE);
            }
        });
        
        toxml.alias("elrifen",Map.class);
        toxml.registerConverter(new MapEntryConverter());
        String xml = toxml.toXML(map);
        return xml;
        
    }
    
    /**
     * Element names depend on depth: plain keys become elements, but a map at odd depth names its
     * inner maps after its parent. For {"tariff":{"a1":{"name":"x"}}} the output is tariff holding
     * tariff holding name with value x, since "a1" sits at depth 1 and takes its parent's name.
     */
    public static class MapEntryConverter implements Converter {
        
        /**
         * Each execute call registers its own converter, so these fields belong to one conversion
         * and one thread.
         */
        boolean isMapKeyNameSet = false;

        // nesting depth of the map currently being marshalled
        int level = 0;
        
        /**
         * Key of the current entry at depth 0.
         */
        String startNode = null;
        /**
         * Key of the current entry below depth 0.
         */
        String otherNode = null;
        /**
         * Name of the last nested-map element opened; each marshal call copies it on entry as its
         * parent name.
         */
        String lastnode = null;

        public MapEntryConverter() {
            super();
        }

        @Override
        public boolean canConvert(Class clazz) {
            // Matches any AbstractMap subclass, though marshal recurses only into HashMap values.
            return AbstractMap.class.isAssignableFrom(clazz);
        }

        @Override
        public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
            AbstractMap map = (AbstractMap) value;
            // the name of the element this map is written in
            String parentnode = lastnode;

            boolean ishashmap = false;

            for (Object obj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;

                if (level == 0)startNode = entry.getKey().toString();
                else otherNode = entry.getKey().toString();

                // Only HashMap values, subclasses included, open a nested level; other values,
                // other map types among them, are written as text through toString.
                ishashmap = (entry.getValue() instanceof HashMap);
                
                if (ishashmap){
                    // A nested map is named after its own key at even depths, but at odd depths,
                    // where the keys are a table's ids, after the table it is written in.
                    if((level%2) == 0){
                        if (level!=0)lastnode=otherNode;
                        else lastnode=startNode;
                    }
                    else {
                        lastnode = parentnode;
                    }
                    writer.startNode(lastnode);

                    isMapKeyNameSet = false;
                    
                } else writer.startNode(entry.getKey().toString());

                if (ishashmap){
                    // level goes up before the nested call and back down after it, so sibling
                    // entries see the same depth.
                    level++;
                    
                    marshal(entry.getValue(), writer, context);

                } else writer.setValue(entry.getValue().toString());
                if (ishashmap){
                    level--;
                }
                writer.endNode();
                
            }
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // Only one level is read: each child element becomes a key with its text as a string
            // value.
            Map<String, Object> map = new HashMap<String, Object>();
            
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                map.put(reader.getNodeName(),reader.getValue());
                reader.moveUp();
            }

            return map;
        }
    }
}
