/*
 * Builds one output document by querying a database through Dbservice and merging the result into
 * a Velocity template. The constructor does all the work. It initializes Velocity from
 * velocity.properties, runs an SQL query with two MVEL expressions, and puts the returned map in
 * the context under "animals". It then renders the template to standard output and then to the
 * output file. Any exception is printed and the constructor returns normally.
 */
package examples;

import dbservice.Dbservice;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class SFileout {
	
	public SFileout(String templateFile, String outputFile){
		try {
            //first, we init the runtime engine
            Velocity.init("velocity.properties");
            VelocityContext context = new VelocityContext();
            
			Dbservice db = null;
	        
			// Gives a row its key only when the key column contains "sep11".
			String expression1 = "if(Key contains \"sep11\")return Key;";
			// Assigns a group name from the key: "rac" gives RACCOON, otherwise "pan" gives
			// PANTHER.
			String expression2 = "if(Key contains \"rac\")return \"RACCOON\"; else if(Key contains \"pan\")return \"PANTHER\";";
			
			db = new Dbservice("localhost:1521/xe");
            
            Map agroup = null;
            // Selects current PAYM rows whose css_code contains neither WEB nor IND, plus any row
            // whose key contains "default".
            agroup = db.query("select * from tariffmatrix4ip where (current_or_legacy = 'CURRENT' and SEGMENT = 'PAYM' and not ((css_code like '%WEB%') or (css_code like '%IND%'))) or key like '%default%'", expression1, expression2 );
            context.put("animals", agroup);
            
            // next, get the Template
            Template template = null;

            try
            {
            	// A missing or unparsable template is reported and leaves template null, and the
            	// steps below still run.
            	template = Velocity.getTemplate( templateFile );
            }
            catch( ResourceNotFoundException rnfe )
            {
               //couldn't find the template
                System.out.println("Example : error : cannot find template " + templateFile );
            }

            catch( ParseErrorException pee )
            {
              // syntax error : problem parsing the template
                System.out.println("Example : Syntax error in template " +
                                   templateFile + ":" + pee );
            }
        
            /*
            *  Now have the template engine process your template using the
            *  data placed into the context.  Think of it as a 'merge'
            *  of the template and the data to produce the output stream.
            */

            BufferedWriter writer = null;
            writer = new BufferedWriter( new OutputStreamWriter( System.out ) );
            
            BufferedWriter fwriter = null;
            // The output file is created or truncated here even when no template was loaded, so a
            // failed template lookup leaves an empty file.
            fwriter = new BufferedWriter( new FileWriter( outputFile ) );
        
            // Each merge renders the template from scratch, so console and file get the same text.
            if (template != null)
            template.merge(context, writer);

            if (template != null)
            template.merge(context, fwriter);
        
            /*
            *  flush and cleanup
            */

            writer.flush();
            // Closing this writer closes System.out as well, so nothing printed afterwards in the
            // process reaches the console.
            writer.close();
            
            fwriter.flush();
            fwriter.close();

        }
        catch( Exception e )
        {
            // Exceptions from Velocity, the query or file output all end up here and are printed,
            // not rethrown.
            System.out.println(e);
        }

    }

	public static void main(String[] args) {
		new SFileout("NewTariffGroup5vm.xml", "StrategySetoutputfile.txt2.xml");
	}

}
