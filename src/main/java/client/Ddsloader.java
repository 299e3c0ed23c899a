/*
 * Runs a one-shot batch load from a source database into one of three targets, configured entirely
 * by command-line options. main first parses the options. During parsing it activates the license
 * key over HTTPS, and it turns tablekeys and the four " eq " pair options into a jagged
 * TableExpressions array and string maps. It also opens an output file when restresponsefileloc is
 * given. It then builds a Dbservice from the source settings, and only afterwards enforces the
 * license result. The target follows the options: targettopic leads to populateKafka, otherwise
 * targethttpmethod leads to populateHttp, otherwise a Cassandra Cluster goes to populateDDS, with
 * its contact point carried from targeturl through the static contactHosts.
 */
package client;

import com.datastax.driver.core.Cluster;
import com.google.common.io.CountingOutputStream;

import dbservice.Dbservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javabean.TableExpressions;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import utils.utils_2;

/**
 * Holds only static state and the entry point; main does all the work and nothing is instantiated.
 */
public class Ddsloader {

    private static Logger theLogger = Logger.getLogger(Ddsloader.class.getName());

    /**
     * Contact points for the Cassandra cluster. main fills it with the single targeturl through
     * setcontactHosts and reads it back through getcontactHosts when building the Cluster.
     */
    static String[] contactHosts;
    /**
     * Varargs, so a single string arrives as a one-element array, and that array reference is
     * stored as passed.
     */
    public static void setcontactHosts(String... contactHosts){
        Ddsloader.contactHosts = contactHosts;
    }
    public static String[] getcontactHosts(){
        return contactHosts;
    }

    /**
     * Entrance to Batch Streamer
     */
    public static void main(String[] args) {
        // Stays null if the Dbservice constructor throws, but main returns in that case, so the
        // populate calls below never see null.
        Dbservice db = null;

        // One row per first tablekey index, each row holding that index's entries in the order set
        // by the second index; it is filled from NestedArray once parsing is done.
        TableExpressions[][] joinexpressions = null;
        List<List<TableExpressions>> NestedArray = new ArrayList<List<TableExpressions>>();
        String sourcequery = null;
        String sourcedburl = null;
        String sourceusername = null;
        String sourcedriver = null;
        String sourceuserpassword = null;
        String targeturl = null;
        String targetusername = null;
        String targetpassword = null;
        String targetdbtable = null;
        String targettopic = null;
        String targethttpmethod = null;
        String targetdataformat = null;
        String targetrootelement = null;
        String bulkloaderthreads = null;
        String dbfetchsize = null;
        String[] targetkeys = null;
        // Each pair map is keyed by the right side of an " eq " pair and holds the left side, so a
        // repeated right side keeps only the last pair given.
        Map setdatasourcesMap = new HashMap<String, String>();
        String[] setdatasources = null;
        Map setaliasesMap = new HashMap<String, String>();
        String[] setalias = null;
        Map setkeyvaluepairsMap = new HashMap<String, String>();
        String[] setkeyvaluepair = null;
        String[] setcolumnmapping = null;
        String[] tablekeys = null;
        Map setcolumnmappingMap = new HashMap<String, String>();
        String mode = null;
        String licenseurl = null;
        String licensekey = null;
        // isValidkey records only the server's verdict; the three other flags also require a
        // matching key prefix and each gates one target branch.
        Boolean isValidkey = false;
        Boolean isValidKafkakey = false;
        Boolean isValidHttpkey = false;
        Boolean isValidDdskey = false;
        String sourcereadintervalinimillisecs = null;
        String restresponsefileformat = null;
        String restresponsefileloc = null;

        File restresponsefilelocFile = null;
        OutputStream restresponsefilelocFileStream = null;
        CountingOutputStream restresponsefilelocFileCountStream = null;

        // Fifteen options are required, including targetdbtable, targeturl and both sets of
        // credentials, even when Kafka or HTTP is the target; every option takes one value.
        Options options = new Options();

        Option option_licensekey = new Option("licensekey", "licensekey", true, "license key details");
        option_licensekey.setRequired(true);
        options.addOption(option_licensekey);

        Option option_sourcequery = new Option("sourcequery", "sourcequery", true, "sourcequery details");
        option_sourcequery.setRequired(true);
        options.addOption(option_sourcequery);

        Option option_sourcedburl = new Option("sourcedburl", "sourcedburl", true, "sourcedburl  details");
        option_sourcedburl.setRequired(true);
        options.addOption(option_sourcedburl);

        Option option_tablekeys = new Option("tablekeys", "tablekeys", true, "tablekeys details missing");
        option_tablekeys.setRequired(true);
        options.addOption(option_tablekeys);

        Option option_sourcedriver = new Option("sourcedriver", "sourcedriver", true, "sourcedriver details missing");
        option_sourcedriver.setRequired(true);
        options.addOption(option_sourcedriver);

        Option option_sourceusername = new Option("sourceusername", "sourceusername", true, "sourceusername details missing");
        option_sourceusername.setRequired(true);
        options.addOption(option_sourceusername);

        Option option_sourceuserpassword = new Option("sourceuserpassword", "sourceuserpassword", true, "sourceuserpassword details missing");
        option_sourceuserpassword.setRequired(true);
        options.addOption(option_sourceuserpassword);

        Option option_targetkeys = new Option("targetkeys", "targetkeys", true, "targetkeys details missing");
        option_targetkeys.setRequired(true);
        options.addOption(option_targetkeys);

        Option option_targeturl = new Option("targeturl", "targeturl", true, "targeturl details missing");
        option_targeturl.setRequired(true);
        options.addOption(option_targeturl);

        Option option_targetdbtable = new Option("targetdbtable", "targetdbtable", true, "targetdbtable details missing");
        option_targetdbtable.setRequired(true);
        options.addOption(option_targetdbtable);

        Option option_targetusername = new Option("targetusername", "targetusername", true, "targetusername details missing");
        option_targetusername.setRequired(true);
        options.addOption(option_targetusername);

        Option option_targetpassword = new Option("targetpassword", "targetpassword", true, "targetpassword details missing");
        option_targetpassword.setRequired(true);
        options.addOption(option_targetpassword);

        Option option_dbfetchsize = new Option("dbfetchsize", "dbfetchsize", true, "dbfetchsize details missing");
        option_dbfetchsize.setRequired(true);
        options.addOption(option_dbfetchsize);

        Option option_bulkloaderthreads = new Option("bulkloaderthreads", "bulkloaderthreads", true, "bulkloaderthreads details missing");
        option_bulkloaderthreads.setRequired(true);
        options.addOption(option_bulkloaderthreads);

        Option option_setdatasources = new Option("setdatasources", "setdatasources", true, "setdatasources details missing");
        option_setdatasources.setRequired(true);
        options.addOption(option_setdatasources);

        Option option_setcolumnmappings = new Option("setcolumnmappings", "setcolumnmappings", true, "setcolumnmappings details missing");
        option_setcolumnmappings.setRequired(false);
        options.addOption(option_setcolumnmappings);

        Option option_setobjectmapping = new Option("setobjectmapping", "setobjectmapping", true, "setobjectmapping details missing");
        option_setobjectmapping.setRequired(false);
        options.addOption(option_setobjectmapping);

        Option option_setkeyvaluepair = new Option("setkeyvaluepair", "setkeyvaluepair", true, "setkeyvaluepair details missing");
        option_setkeyvaluepair.setRequired(false);
        options.addOption(option_setkeyvaluepair);

        Option option_targettopic = new Option("targettopic", "targettopic", true, "targettopic details missing");
        option_targettopic.setRequired(false);
        options.addOption(option_targettopic);

        Option option_targethttpmethod = new Option("targethttpmethod", "targethttpmethod", true, "targethttpmethod details missing");
        option_targethttpmethod.setRequired(false);
        options.addOption(option_targethttpmethod);

        Option option_targetdataformat = new Option("targetdataformat", "targetdataformat", true, "targetdataformat details missing");
        option_targetdataformat.setRequired(false);
        options.addOption(option_targetdataformat);

        Option option_targetrootelement = new Option("targetrootelement", "targetrootelement", true, "targetrootelement details missing");
        option_targetrootelement.setRequired(false);
        options.addOption(option_targetrootelement);

        Option option_restresponsefileloc = new Option("restresponsefileloc", "restresponsefileloc", true, "restresponsefileloc details missing");
        option_restresponsefileloc.setRequired(false);
        options.addOption(option_restresponsefileloc);

        Option option_restresponsefileformat = new Option("restresponsefileformat", "restresponsefileformat", true, "restresponsefileformat details missing");
        option_restresponsefileformat.setRequired(false);
        options.addOption(option_restresponsefileformat);

        Option option_sourcereadintervalinimillisecs = new Option("sourcereadintervalinimillisecs", "sourcereadintervalinimillisecs", true, "sourcereadintervalinimillisecs details missing");
        option_sourcereadintervalinimillisecs.setRequired(false);
        options.addOption(option_sourcereadintervalinimillisecs);

        Option option_test = new Option("test", "test", true, "test details missing");
        option_test.setRequired(false);
        options.addOption(option_test);

        CommandLineParser cmdparser = new DefaultParser();
        options.addOption(option_test);


        try {
            // A missing required option makes parse throw MissingOptionException, a subclass of
            // the commons-cli ParseException caught at the end of this try, so main logs it and
            // returns before any network call.
            CommandLine commandLine = cmdparser.parse(options, args);

            // licensekey is required, so after a successful parse this branch always runs.
            if (commandLine.hasOption("licensekey")) {
                theLogger.info("Option licensekey is present.  The value is: ");
                theLogger.info("********");
                theLogger.debug("Calling licensekey");
                licensekey = commandLine.getOptionValue("licensekey");

                // A fresh client serves only this single activation request.
                OkHttpClient client1 = new OkHttpClient();

                // The key travels as a query parameter beside a fixed activation option; only the
                // JSON answer decides whether the key is accepted.
                HttpUrl httpUrl = new HttpUrl.Builder()
                        .scheme("https")
                        .host("licensing.example")
                        .addPathSegment("api.php")
                        .addQueryParameter("license", licensekey)
                        .addQueryParameter("licenseoption", "activate_query")
                        .build();
                // The URL is rebuilt with the license parameter replaced by a mask, so the debug
                // log never shows the key itself.
                theLogger.debug(new StringBuilder().append("Calling licensekey httpUrl:").append(httpUrl.newBuilder().setQueryParameter("license", "********").build().toString()).toString());

                Request requesthttp = new Request.Builder()
                        .addHeader("accept", "application/json")
                        .addHeader("Cache-Control", "no-cache")
                        .addHeader("Cookie", "__test=YOUR_TEST_COOKIE")
                        .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:68.0) Gecko/20100101 Firefox/68.0")
                        .url(httpUrl)
                        .build();

                try {

                    Response response = client1.newCall(requesthttp).execute();
                    // string() reads the whole body into memory and closes it, so the response
                    // needs no separate close here.
                    String responseOutput = response.body().string();

                    theLogger.debug(new StringBuilder().append("Calling licensekey httpUrl response.body().string():").append(responseOutput).toString());
                    JSONParser parser = new JSONParser();
                    // The response must be a top-level object whose data object holds the two
                    // Boolean flags licenseKeyExpired and licenseActivated.
                    JSONObject json = (JSONObject) parser.parse(responseOutput);
                    theLogger.debug(new StringBuilder().append("Calling licensekey httpUrl json.toJSONString():").append(json.toJSONString()).toString());
                    JSONObject jsonData = (JSONObject) json.get("data");
                    Boolean licenseKeyExpired = (Boolean) jsonData.get("licenseKeyExpired");
                    Boolean licenseActivated = (Boolean) jsonData.get("licenseActivated");
                    //Key must be unexpired and activated
                    if (!licenseKeyExpired && licenseActivated) {
                        isValidkey = true;
                        // The prefixes are tested with startsWith and cannot overlap, so a key
                        // enables at most one target. A valid key with none of the three prefixes
                        // passes the general check but fails every target branch. For example, a
                        // key starting with Kload sets only isValidKafkakey.
                        if (licensekey.startsWith("Dload")) {
                            isValidDdskey = true;
                        }
                        if (licensekey.startsWith("Kload")) {
                            isValidKafkakey = true;
                        }
                        if (licensekey.startsWith("Hload")) {
                            isValidHttpkey = true;
                        }
                    } else {
                        theLogger.error(new StringBuilder().append("licenseKeyExpired :(").append(licenseKeyExpired).append(") is expired or licenseActivated :(").append(licenseActivated).append(") not activated").toString());
                    }
                } catch (IOException e) {
                    // A network or JSON failure is only printed. The flags stay false, so the run
                    // still parses options and builds Dbservice, then stops at the license check
                    // with status 0.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (commandLine.hasOption("sourcequery")) {
                theLogger.info("Option sourcequery is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("sourcequery"));
                sourcequery = commandLine.getOptionValue("sourcequery");
            }
            if (commandLine.hasOption("tablekeys")) {
                theLogger.info("Option tablekeys is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("tablekeys"));
                // Entries are separated by &, each written as tablekey[i][j]=key;table.
                tablekeys = commandLine.getOptionValue("tablekeys").split("&");

                for (int indx = 0; tablekeys.length > indx; indx++) {
                    // The limit of 2 keeps any further = inside the value; an entry with no = has
                    // no index 1 and throws.
                    String[] keyvalue = tablekeys[indx].split("=", 2);
                    theLogger.debug(keyvalue[0] + " " + keyvalue[1]);
                    final String name = keyvalue[0].trim();
                    final String value = keyvalue[1].trim();
                    // Entries whose name does not start with tablekey[ are skipped without a
                    // message.
                    if (name.startsWith("tablekey[")) {
                        // key comes from the first bracket pair and key2 from the last. For
                        // tablekey[1][0], key is 1 and key2 is 0; with a single bracket pair both
                        // read the same number.
                        String key = name.substring(name.indexOf('[') + 1, name.indexOf(']'));
                        String key2 = name.substring(name.lastIndexOf('[') + 1, name.lastIndexOf(']'));
                        theLogger.debug("key :" + key);
                        theLogger.debug("key2 :" + key2);
                        theLogger.debug("Data :" + value);
                        List<TableExpressions> TempArray = null;
                        // A row is fetched when its index already exists; otherwise it is added
                        // once, at its index, which must not exceed the current size.
                        if (Integer.parseInt(key) < NestedArray.size()) {
                            TempArray = NestedArray.get(Integer.parseInt(key));
                        }
                        if (TempArray == null) {
                            TempArray = new ArrayList<TableExpressions>();
                            NestedArray.add(Integer.parseInt(key), TempArray);
                        }
                        TableExpressions config = new TableExpressions();
                        // The value must be key;table. For example, id;orders gives key id and
                        // table orders. A value without ; throws on parts[1], and text after a
                        // second ; is dropped.
                        String[] parts = value.split(";");
                        String tkey = parts[0];
                        String tname = parts[1];
                        config.setKey(tkey);
                        config.setTable(tname);
                        // The first entry of a row is appended whatever its key2. Later entries
                        // are inserted at key2, which must not exceed the row size and shifts
                        // later entries right. Example: [0][1] then [0][0] gives row 0 as the
                        // [0][0] entry followed by the [0][1] entry. [0][0] then [0][2] throws,
                        // because the row size is 1.
                        if (TempArray.size() > 0) {
                            TempArray.add(Integer.parseInt(key2), config);
                        } else {
                            TempArray.add(config);
                        }
                    }
                }

                // Copies the lists into a jagged array in which row i holds the entries for first
                // index i; with no tablekey[ entries at all the array has length zero.
                joinexpressions = new TableExpressions[NestedArray.size()][];
                for (int i = 0; i < NestedArray.size(); i++) {
                    List<TableExpressions> row = NestedArray.get(i);
                    joinexpressions[i] = row.toArray(new TableExpressions[row.size()]);
                }
            }

            if (commandLine.hasOption("sourcedburl")) {
                theLogger.info("Option sourcedburl is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("sourcedburl"));
                sourcedburl = commandLine.getOptionValue("sourcedburl");
                theLogger.debug("Check dburl file configuration");
                // Any value containing .cfg anywhere is treated as a file path, and the text
                // readFile returns replaces the URL; a read failure ends main before any
                // connection.
                if (sourcedburl.contains(".cfg")) {
                    try {
                        sourcedburl = utils_2.INSTANCE.readFile(sourcedburl, StandardCharsets.UTF_8);
                        theLogger.debug("Check dburl file configuration file sourcedburl:" + sourcedburl);

                    } catch (final IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            if (commandLine.hasOption("sourcedriver")) {
                theLogger.info("Option sourcedriver is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("sourcedriver"));
                sourcedriver = commandLine.getOptionValue("sourcedriver");
            }
            if (commandLine.hasOption("sourceusername")) {
                theLogger.info("Option sourceusername is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("sourceusername"));
                sourceusername = commandLine.getOptionValue("sourceusername");
            }
            if (commandLine.hasOption("sourceuserpassword")) {
                theLogger.info("Option sourceuserpassword is present.  The value is: ");
                // The password is logged only as a mask, like the license key.
                theLogger.info("********");
                sourceuserpassword = commandLine.getOptionValue("sourceuserpassword");
            }
            if (commandLine.hasOption("targetkeys")) {
                theLogger.info("Option targetkeys is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targetkeys"));
                // targetkeys is a ;-separated list; for example, a;b yields two keys.
                targetkeys = commandLine.getOptionValue("targetkeys").split(";");
            }
            if (commandLine.hasOption("targeturl")) {
                theLogger.info("Option targeturl is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targeturl"));
                targeturl = commandLine.getOptionValue("targeturl");
            }
            if (commandLine.hasOption("targetdbtable")) {
                theLogger.info("Option targetdbtable is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targetdbtable"));
                targetdbtable = commandLine.getOptionValue("targetdbtable");
            }
            if (commandLine.hasOption("targetusername")) {
                theLogger.info("Option targetusername is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targetusername"));
                targetusername = commandLine.getOptionValue("targetusername");
            }
            if (commandLine.hasOption("targetpassword")) {
                theLogger.info("Option targetpassword is present.  The value is: ");
                theLogger.info("********");
                targetpassword = commandLine.getOptionValue("targetpassword");
            }
            if (commandLine.hasOption("dbfetchsize")) {
                theLogger.info("Option dbfetchsize is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("dbfetchsize"));
                dbfetchsize = commandLine.getOptionValue("dbfetchsize");
            }
            if (commandLine.hasOption("bulkloaderthreads")) {
                theLogger.info("Option bulkloaderthreads is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("bulkloaderthreads"));
                bulkloaderthreads = commandLine.getOptionValue("bulkloaderthreads");
            }

            if (commandLine.hasOption("setdatasources")) {
                theLogger.info("Option setdatasources is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("setdatasources"));
                // Pairs are ;-separated, each written as name eq datasource.
                String[] setdatasourcesall = commandLine.getOptionValue("setdatasources").split(";");

                for (int indx = 0; setdatasourcesall.length > indx; indx++) {
                    theLogger.debug("Calling setdatasource");
                    // The split is on " eq " with its spaces, so a name may contain "eq"; a pair
                    // without " eq " throws on index 1.
                    setdatasources = setdatasourcesall[indx].split(" eq ");
                    // Stored reversed: ProductHolding eq mkt_product_hold maps mkt_product_hold to
                    // ProductHolding.
                    setdatasourcesMap.put(setdatasources[1].trim(), setdatasources[0].trim());
                    theLogger.debug("keyvalue setdatasources[0]:" + setdatasources[0].trim() + ":");
                    // A left side that contains top but not top_ ends main with only a debug
                    // message. For example, topic eq t stops the run, while top_level eq t passes.
                    // The check reads the untrimmed text, and pairs already read stay in the map.
                    if ((setdatasources[0].contains("top")) && (!setdatasources[0].contains("top_"))) {
                        theLogger.debug("Error top_ not set correctly");
                        return;
                    }
                    theLogger.debug("keyvalue setdatasources[1]:" + setdatasources[1].trim() + ":");
                }
            }

            if (commandLine.hasOption("setcolumnmappings")) {
                theLogger.info("Option setcolumnmappings is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("setcolumnmappings"));
                // Same ;-separated name eq column layout as setdatasources.
                String[] setcolumnmappingall = commandLine.getOptionValue("setcolumnmappings").split(";");

                for (int indx = 0; setcolumnmappingall.length > indx; indx++) {
                    theLogger.debug("Calling setcolumnmapping");
                    setcolumnmapping = setcolumnmappingall[indx].split(" eq ");
                    // The right side is upper-cased before it becomes the key, so custId eq
                    // cust_id maps CUST_ID to custId; lookups in this map must use upper case.
                    setcolumnmappingMap.put(setcolumnmapping[1].trim().toUpperCase(), setcolumnmapping[0].trim());
                    theLogger.debug("keyvalue setcolumnmapping[0]:" + setcolumnmapping[0].trim() + ":");
                    theLogger.debug("keyvalue setcolumnmapping[1]:" + setcolumnmapping[1].trim().toUpperCase() + ":");
                }
            }

            if (commandLine.hasOption("setobjectmapping")) {
                theLogger.info("Option setobjectmapping is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("setobjectmapping"));
                String[] setobjectmappinggall = commandLine.getOptionValue("setobjectmapping").split(";");

                for (int indx = 0; setobjectmappinggall.length > indx; indx++) {
                    theLogger.debug("Calling setobjectmapping");
                    setalias = setobjectmappinggall[indx].split(" eq ");
                    // Same reversed layout as setdatasources, with no case change and no top
                    // check.
                    setaliasesMap.put(setalias[1].trim(), setalias[0].trim());
                    theLogger.debug("keyvalue setaliases[0]:" + setalias[0].trim() + ":");
                    theLogger.debug("keyvalue setaliases[1]:" + setalias[1].trim() + ":");
                }
            }

            if (commandLine.hasOption("setkeyvaluepair")) {
                theLogger.info("Option setkeyvaluepair is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("setkeyvaluepair"));
                String[] setkeyvaluepairgall = commandLine.getOptionValue("setkeyvaluepair").split(";");

                for (int indx = 0; setkeyvaluepairgall.length > indx; indx++) {
                    theLogger.debug("Calling setkeyvaluepair");
                    setkeyvaluepair = setkeyvaluepairgall[indx].split(" eq ");
                    // Same reversed layout again; a later pair with the same right side replaces
                    // an earlier one.
                    setkeyvaluepairsMap.put(setkeyvaluepair[1].trim(), setkeyvaluepair[0].trim());
                    theLogger.debug("keyvalue setkeyvalueset[0]:" + setkeyvaluepair[0].trim() + ":");
                    theLogger.debug("keyvalue setkeyvalueset[1]:" + setkeyvaluepair[1].trim() + ":");
                }
            }

            if (commandLine.hasOption("targettopic")) {
                theLogger.info("Option targettopic is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targettopic"));
                targettopic = commandLine.getOptionValue("targettopic");
            }

            if (commandLine.hasOption("targethttpmethod")) {
                theLogger.info("Option targethttpmethod is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targethttpmethod"));
                targethttpmethod = commandLine.getOptionValue("targethttpmethod");
            }
            if (commandLine.hasOption("targetdataformat")) {
                theLogger.info("Option targetdataformat is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targetdataformat"));
                targetdataformat = commandLine.getOptionValue("targetdataformat");
            }
            if (commandLine.hasOption("targetrootelement")) {
                theLogger.info("Option targetrootelement is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("targetrootelement"));
                targetrootelement = commandLine.getOptionValue("targetrootelement");
            }
            if (commandLine.hasOption("restresponsefileloc")) {
                theLogger.info("Option restresponsefileloc is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("restresponsefileloc"));
                restresponsefileloc = commandLine.getOptionValue("restresponsefileloc");
                // The file is created and opened during option parsing, before the license or
                // target is known.
                restresponsefilelocFile = new File(restresponsefileloc);
                try {
                    // createNewFile returns false when the file already exists, and that result is
                    // ignored; an I/O failure here is only printed, and the open below still
                    // decides the outcome.
                    restresponsefilelocFile.createNewFile();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                // A path that cannot be opened throws FileNotFoundException. That exception is
                // caught outside this block, where main returns before connecting.
                restresponsefilelocFileStream = new FileOutputStream(restresponsefilelocFile);
                // FileOutputStream truncates an existing file. The counting wrapper counts the
                // bytes written through it, and both streams are passed to populateHttp.
                restresponsefilelocFileCountStream = new CountingOutputStream(restresponsefilelocFileStream);
            }
            if (commandLine.hasOption("restresponsefileformat")) {
                theLogger.info("Option restresponsefileformat is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("restresponsefileformat"));
                // Only populateHttp receives this format; the other branches ignore it.
                restresponsefileformat = commandLine.getOptionValue("restresponsefileformat");
            }
            if (commandLine.hasOption("sourcereadintervalinimillisecs")) {
                theLogger.info("Option sourcereadintervalinimillisecs is present.  The value is: ");
                theLogger.info(commandLine.getOptionValue("sourcereadintervalinimillisecs"));
                // Parsed to an int only in the Kafka and HTTP branches; the Cassandra branch never
                // reads it.
                sourcereadintervalinimillisecs = commandLine.getOptionValue("sourcereadintervalinimillisecs");
            }

        } catch (org.apache.commons.cli.ParseException ex) {
            // main returns normally here, so the process status does not signal the parse failure.
            theLogger.error("Parse error: ");
            theLogger.error(ex.getMessage());
            ex.printStackTrace();
            return;
        } catch (final FileNotFoundException os1) {
            os1.printStackTrace();
            return;
        }


        try {
            theLogger.debug("Calling Dbservice with sourcedburl : " + sourcedburl + ": sourcedriver :" + sourcedriver);
            // Built before the license is enforced, so a bad source setting fails here even with
            // an invalid key; any exception is printed and main returns.
            db = new Dbservice(sourcedburl, sourcedriver, sourceusername, sourceuserpassword);
        } catch (final Exception ex1) {
            ex1.printStackTrace();
            return;
        }


        try {
            // License check
            if (!isValidkey) {
                // This is the only place an invalid key stops the run, after parsing and Dbservice
                // construction; the JVM exits with status 0.
                theLogger.info("Error Key is not valid, example : -licensekey HloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                theLogger.error("Error Key is not valid, example : -licensekey HloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                System.exit(0);
            }

            // Guards the populate calls against an empty datasource map; it exits with status 0
            // and only a debug message.
            if (setdatasourcesMap.isEmpty()) {
                theLogger.debug("Error setdatasourcesMap not set, example : -setdatasources ProductHolding eq mkt_product_hold");
                System.exit(0);
            }

            // targeturl becomes the single contact point, used only by the Cassandra branch; the
            // Kafka and HTTP calls receive targeturl directly.
            setcontactHosts(targeturl);

            // targettopic takes precedence when both it and targethttpmethod are set. An empty
            // targettopic matches no inner branch, so main ends without loading anything.
            if (targettopic != null) {
                theLogger.info("targettopic is not null, targettopic(" + targettopic + ")");
                if (targettopic.length() > 0) {
                    // Integer.parseInt needs sourcereadintervalinimillisecs for this call,
                    // although that option is not required. Without it, the NumberFormatException
                    // is caught by the last catch below, which ends the run with status 1.
                    if (isValidKafkakey) {
                        // Read data from resultset and sink into target Kafka
                        db.populateKafka(sourcequery, joinexpressions, targeturl, targetusername, targetpassword, targettopic, targetkeys, Integer.parseInt(dbfetchsize), Integer.parseInt(bulkloaderthreads), setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, setcolumnmappingMap, Integer.parseInt(sourcereadintervalinimillisecs), mode);
                    } else {
                        theLogger.info("Kafka Batch Streamer Error Key is not valid, example : -licensekey KloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                        theLogger.error("Kafka Batch Streamer Error Key is not valid, example : -licensekey KloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");

                        System.exit(0);
                    }
                }
            } else if (targethttpmethod != null) {
                // An empty targethttpmethod likewise ends main without loading; the response file,
                // if given, has already been created.
                theLogger.info("targethttpmethod is not null, targethttpmethod(" + targethttpmethod + ")");
                if (targethttpmethod.length() > 0) {
                    // As in the Kafka branch, dbfetchsize, bulkloaderthreads and
                    // sourcereadintervalinimillisecs must all be numeric, or parseInt throws into
                    // the final catch.
                    if (isValidHttpkey) {
                        // Read data from resultset and sink into target RestAPI
                        db.populateHttp(sourcequery, joinexpressions, targeturl, targetusername, targetpassword, targethttpmethod, targetdataformat, targetrootelement, targetkeys, Integer.parseInt(dbfetchsize), Integer.parseInt(bulkloaderthreads), setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, setcolumnmappingMap, restresponsefilelocFileStream, restresponsefilelocFileCountStream, restresponsefileformat, Integer.parseInt(sourcereadintervalinimillisecs), mode);
                        // Null when restresponsefileloc was not given. The close runs only after
                        // populateHttp returns normally; an exception skips it and exits through a
                        // catch below.
                        if (restresponsefilelocFileStream != null) {
                            restresponsefilelocFileStream.close();
                        }
                    } else {
                        theLogger.info("Http Batch Streamer Error Key is not valid, example : -licensekey HloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                        theLogger.error("Http Batch Streamer Error Key is not valid, example : -licensekey HloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                        if (restresponsefilelocFileStream != null) {
                            restresponsefilelocFileStream.close();
                        }
                        System.exit(0);
                    }
                }
            } else {
                // Reached only when neither targettopic nor targethttpmethod is set. Credentials
                // come from targetusername and targetpassword, and the contact points come from
                // contactHosts.
                Cluster cluster = Cluster.builder()
                        .withCredentials(targetusername, targetpassword)
                        .addContactPoints(getcontactHosts())
                        .build();

                // The Cluster is built before this key check; on an invalid key the JVM exits with
                // status 0 without closing it.
                if (isValidDdskey) {
                    // Read data from resultset and sink into target Cassandra
                    db.populateDDS(sourcequery, joinexpressions, targeturl, targetusername, targetpassword, targetdbtable, cluster, targetkeys, Integer.parseInt(dbfetchsize), Integer.parseInt(bulkloaderthreads), setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, setcolumnmappingMap, mode);
                    // the cluster's threads would keep the JVM running after the load
                    cluster.close();
                } else {
                    theLogger.info("Decision Data loader Error Key is not valid, example : -licensekey DloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                    theLogger.error("Decision Data loader Error Key is not valid, example : -licensekey DloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
                    System.exit(0);
                }
            }
        } catch (final SQLException ex1) {
            // A failure during loading is printed and ends the run with status 1.
            ex1.printStackTrace();
            System.exit(1);
        } catch (IOException e2) {
            // Also covers a failed close of the response file stream in the HTTP branch.
            e2.printStackTrace();
            System.exit(1);
        } catch (InterruptedException e3) {
            // An interrupted load ends the same way, with status 1.
            e3.printStackTrace();
            System.exit(1);
        } catch (final Exception e4) {
            // Catches everything else, including the NumberFormatException from any parseInt above
            // and runtime errors from the populate methods, and exits with status 1.
            e4.printStackTrace();
            System.exit(1);
        }
    }
}
