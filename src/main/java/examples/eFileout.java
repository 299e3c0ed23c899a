/*
 * Renders a Velocity template with data queried through Dbservice, sending the result to the
 * console and to an output file. The constructor initializes Velocity and builds the MVEL key and
 * group expressions. It then runs a query, puts the resulting map under "animals", and loads the
 * template. Finally it merges the template twice, first to standard output and then to the file.
 * Errors are printed rather than thrown.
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

public class eFileout {

	public eFileout(String templateFile, String outputFile){
		try {
            //first, we init the runtime engine
            Velocity.init("velocity.properties");
            VelocityContext context = new VelocityContext();

			Dbservice db = null;
			db = new Dbservice("localhost:1521/xe");

            // Only rows whose key contains "sep11" get a key.
            String expression1 = "if(Key contains \"sep11\")return Key;";
			// Group name: RACCOON if the key contains "rac", else PANTHER if it contains "pan".
			String expression2 = "if(Key contains \"rac\")return \"RACCOON\"; else if(Key contains \"pan\")return \"PANTHER\";";
			
            Map agroup = null;
            // Selects current PAYM rows whose css_code contains ORL, SMTPHNSIM, IPHONESIM or
            // IBUNDLE_LOY, plus any row whose key contains "default".
            agroup = db.query("select * from tariffmatrix4ip where (current_or_legacy = 'CURRENT' and SEGMENT = 'PAYM' and ((css_code like '%ORL%') or (css_code like '%SMTPHNSIM%') or (css_code like '%IPHONESIM%') or (css_code like '%IBUNDLE_LOY%'))) or key like '%default%'", expression1, expression2 );
            context.put("animals", agroup);

            // next, get the Template
            Template template = null;

            try
            {
            	// On failure template stays null, so both merges below are skipped but the output
            	// file is still created empty.
            	template = Velocity.getTemplate( templateFile );
            }
            catch( ResourceNotFoundException rnfe )
            {
               //couldn't find the template
                System.out.println("Example : error : cannot find template " + templateFile );
            }

            catch( ParseErrorException pee )
            {
              //syntax error : problem parsing the template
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
            fwriter = new BufferedWriter( new FileWriter( outputFile ) );
        
            if (template != null)
            template.merge(context, writer);

            if (template != null)
            template.merge(context, fwriter);
        
            /*
            *  flush and cleanup
            */

            writer.flush();
            // This also closes System.out, since the wrapped stream is standard output.
            writer.close();
            
            fwriter.flush();
            fwriter.close();

        }
        catch( Exception e )
        {
            // Any failure, from the query to file output, is printed here and not passed to the
            // caller.
            System.out.println(e);
        }

    }
	
	public static void main(String[] args) {
		new eFileout("NewExpression9vm.xml", "ExpressionSheetoutputfile.txt2.xml");

	}

}
