/*
 * Wraps MVEL evaluation. execute evaluates an expression with the map's entries as variables and
 * returns the result as a String, which is how the grouping and join code turns an expression into
 * a key.
 */
package mvel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.mvel2.MVEL;


public class MVELservice{

    private static Logger theLogger = Logger.getLogger(MVELservice.class.getName());


    public static void main(String[] args){
    
    	test1();
    	
    }

    public static String execute(Map vars, String expression){

        // A result of another type, such as a number or Boolean, throws ClassCastException; a null
        // result passes through as null.
        String result = (String) MVEL.eval(expression, vars);

        return result;
    }

    public static void test1(){

        String expression = "foobar > 91";

        Map vars = new HashMap();
        vars.put("foobar", "100");

        Boolean result = (Boolean) MVEL.eval(expression, vars);

        if(result)
            System.out.println("It works!");

    }
    
    public static void test2(){

        String expression2 = "foobar > 91";

        Map vars = new HashMap();
        vars.put("foobar", "100");

        Boolean result = (Boolean) MVEL.eval(expression2, vars);

        if(result)
            System.out.println("It works!");

    }
}
