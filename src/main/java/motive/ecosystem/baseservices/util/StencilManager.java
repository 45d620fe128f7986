/*
 * Command-line tool that lists, exports, deletes and imports stencils held by the stencil service
 * for the "domain.ecosystem" domain. main walks the arguments left to right and runs each action
 * as soon as its flag is read. The output directory, held in a local, is therefore set only for
 * actions that come after "-dir", and "-debug" raises logging only from that point on. Exports
 * serialise each stencil with toXML and write UTF-8 files: one file per stencil under its category
 * path, or one combined document. Import parses a file into a new Stencil and saves it in place of
 * any stencil with the same key.
 */
package motive.ecosystem.baseservices.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Stencil;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IStencilService;
import motive.java.io.IO;
import motive.java.io.UTF8;
import motive.java.lang.reflect.Reflect;
import motive.logging.Log;
import motive.logging.LogManager;

import org.xml.sax.SAXException;

/**
 * Utility for List,Export,Delete,Import Stencils.
 */
public class StencilManager
{
    private static final String ourUsage =
        "usage:  StencilManager [-debug][-dir import/export dir] [options]\n"
            + "           where options are:\n" + "            [-list] list all loaded stencils by key, name, and path\n"
            + "            [- export stencilkey], saves a specific stencil as an XML document\n"
            + "            [- exportall] saves all stencils as induvidual XML documents\n"
            + "            [- exportsystem] saves all stencils as SystemStencils.xml\n"
            + "            [- delete stencilkey] deletes a specific stencil\n" + "            [- import stencil file]\n";
    
    /**
     * Prints the help text and ends the process with status 1, so no caller ever continues past a
     * call to it.
     */
    private static final void usage()
    {
        System.out.println(ourUsage);
        System.exit(1);
    }
    
    
    public static void main(String[] args)
    {
        // With no arguments at all there is nothing to do, so the help text is shown.
        if (args.length < 1)
        {
            usage();
        }
        File cwd = new File(".");
        try
        {
            // Logging starts at ERROR so that only the tool's own console output shows, unless a
            // later "-debug" lowers the level.
            LogManager.get().setBaseLogLevel(Log.Level.ERROR);
            for (int i = 0; i < args.length; i++)
            {
                String arg = args[i];
                if ("-debug".equalsIgnoreCase(arg))
                {
                    LogManager.get().setBaseLogLevel(Log.Level.DEBUG);
                }
                else if ("-list".equalsIgnoreCase(arg))
                {
                    list();
                }
                else if ("-dir".equalsIgnoreCase(arg))
                {
                    // Flags that take a value consume the next argument here; if the flag is the
                    // last argument, usage() ends the run instead.
                    i++;
                    if (i < args.length)
                    {
                        // Only exports that follow this flag see the new directory; for example
                        // "-exportall -dir out" still writes under ".".
                        cwd = new File(args[i]);
                    }
                    else
                    {
                        usage();
                    }
                }
                else if ("-export".equalsIgnoreCase(arg))
                {
                    i++;
                    if (i < args.length)
                    {
                        String key = args[i];
                        export(key, cwd);
                    }
                    else
                    {
                        usage();
                    }
                }
                else if ("-exportall".equalsIgnoreCase(arg))
                {
                    exportAll(cwd);
                }
                else if ("-exportsystem".equalsIgnoreCase(arg))
                {
                    exportSystem(cwd);
                }
                else if ("-delete".equalsIgnoreCase(arg))
                {
                    i++;
                    if (i < args.length)
                    {
                        String key = args[i];
                        delete(key);
                    }
                    else
                    {
                        usage();
                    }
                }
                else if ("-import".equalsIgnoreCase(arg))
                {
                    i++;
                    if (i < args.length)
                    {
                        importStencil(new File(args[i]));
                    }
                    else
                    {
                        usage();
                    }
                }
                else
                {
                    // Any unrecognised flag stops the run, but actions already performed by
                    // earlier flags are not undone.
                    usage();
                }
            }
            // Reached only when every argument has been handled; any action's
            // ServiceInvocationException jumps to the catch below and exits with status 1.
            System.exit(0);
        }
        catch (ServiceInvocationException e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    
    /**
     * List all loaded stencils by key, name, and path
     */
    private static void list() throws ServiceInvocationException
    {
        System.out.println("[StencilManager List]\n--------------------------------------------");
        // The null and empty checks below mean an empty store prints only "Number of Stencils =
        // 0".
        Collection theStencils = getStencilService().findAllStencils();
        List stencilMetaData = new ArrayList();
        if (theStencils != null && !theStencils.isEmpty())
        {
            Iterator iter = theStencils.iterator();
            while (iter.hasNext())
            {
                Stencil stencil = (Stencil)iter.next();
                // Each stencil is copied into a metadata object, but the printing loop below reads
                // only its key, name and category path.
                Stencil.StencilMetaData stencilMD = new Stencil.StencilMetaData();
                stencilMD.setCategoryPath(stencil.getCategoryPath());
                stencilMD.setContainsComplexComponents(stencil.containsOptionSets());
                stencilMD.setDescription(stencil.getDescription());
                stencilMD.setKey(stencil.getKey());
                stencilMD.setName(stencil.getName());
                stencilMetaData.add(stencilMD);
            }
        }
        Iterator iter = stencilMetaData.iterator();
        while (iter.hasNext())
        {
            Stencil.StencilMetaData smd = (Stencil.StencilMetaData)iter.next();
            System.out.println("key=" + smd.getKey() + ", name=" + smd.getName() + ", path=" + smd.getCategoryPath());
        }
        System.out.println("\nNumber of Stencils = " + stencilMetaData.size());
    }

    
    /**
     * Export the stencil with the given key to an xml file named by "cat path/stencil name.xml"
     */
    private static void export(String stencilKey, File cwd) throws ServiceInvocationException
    {
        System.out.println("[StencilManager Export]\n--------------------------------------------");
        System.out.println("key=" + stencilKey);
        // The key must match exactly; a missing stencil becomes a ServiceInvocationException,
        // which main reports before exiting with status 1.
        Stencil stencil = getStencilService().findStencilByKey(stencilKey);
        if (null == stencil)
        {
            throw new ServiceInvocationException("No stencil with key :" + stencilKey);
        }
        // Resolving the file also creates the category directories, so the write in exportStencil
        // has a parent to write into.
        File outputFile = getStencilFile(stencil, cwd);
        System.out.println("file=" + outputFile);
        exportStencil(stencil, outputFile);
    }
    
    
    /**
     * Export all loaded stencils to separate docs named by stencil name in their category paths
     */
    private static void exportAll(File cwd) throws ServiceInvocationException
    {
        System.out.println("[StencilManager Export All]\n--------------------------------------------");
        // Stencils are written one at a time, so an IOException part way through leaves the
        // earlier files on disk.
        Collection stencils = getStencilService().findAllStencils();
        Iterator iter = stencils.iterator();
        while (iter.hasNext())
        {
            Stencil stencil = (Stencil)iter.next();
            System.out.println("key=" + stencil.getKey());
            System.out.println("name=" + stencil.getName());
            System.out.println("path=" + stencil.getCategoryPath());
            File outputFile = getStencilFile(stencil, cwd);
            System.out.println("file=" + outputFile);
            exportStencil(stencil, outputFile);
            System.out.println();
        }
        System.out.println("\nNumber of Stencils = " + stencils.size());
    }
    
    
    /**
     * Export all loaded stencils to a single doc named SystemStencils.xml in specified location
     */
    private static void exportSystem(File cwd) throws ServiceInvocationException
    {
        System.out.println("[StencilManager Export System]\n--------------------------------------------");
        Collection stencils = getStencilService().findAllStencils();
        
        //create buffer for write all stencils in one doc
        StringBuffer buf = new StringBuffer();
        // The single XML declaration and the ecoglossary root element wrap all stencils; each
        // stencil's own declaration is dropped in the loop.
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<ecoglossary>\n");
        
        //iterate through all stencils
        Iterator iter = stencils.iterator();
        while (iter.hasNext())
        {
            Stencil stencil = (Stencil)iter.next();
            System.out.println("key=" + stencil.getKey());
            System.out.println("name=" + stencil.getName());
            System.out.println("path=" + stencil.getCategoryPath());
            
            //strip the xml header, keeping everything from <stencil> on
            String stencilAsXML = stencil.toXML();
            // For example, if toXML returns a declaration line followed by
            // "<stencil>...</stencil>", the substring keeps only the stencil element, so the
            // combined document holds one declaration.
            int index = stencilAsXML.indexOf("<stencil>");
            
            //append to buffer
            buf.append(stencilAsXML.substring(index));
            System.out.println();
        }
        
        //close off
        buf.append("</ecoglossary>\n");
        
        //write file
        File outputFile = new File(cwd, "SystemStencils.xml");
        // The directory must exist before FileOutputStream opens the file, or the open fails with
        // FileNotFoundException.
        if (!cwd.exists()) cwd.mkdirs();
        System.out.println("file=" + outputFile);
        System.out.println("Number of Stencils = " + stencils.size());
        Writer writer = null;
        try
        {
            // "UTF8" is the Java charset name for UTF-8, which matches the encoding named in the
            // XML declaration written above.
            writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF8");
            writer.write(buf.toString());
        }
        catch (IOException e)
        {
            // I/O failures are wrapped unchecked, so main's catch does not handle them and they
            // end the run with an uncaught exception.
            throw new RuntimeException(e);
        }
        finally
        {
            // Closing in finally releases the file handle whether or not the write succeeded.
            IO.close(writer);
        }
    }
    
    
    /**
     * Import the given stencil file, overwrite existing stencil with same key
     */
    private static void importStencil(File importFile) throws ServiceInvocationException
    {
        System.out.println("[StencilManager Import]\n--------------------------------------------");
        System.out.println("file=" + importFile);
        // A missing file is reported as a ServiceInvocationException, so main prints it and exits
        // with status 1, as it does for an unknown key.
        if (!importFile.exists())
        {
            throw new ServiceInvocationException("No stencil file :" + importFile);
        }
        
        //parse stencil doc
        Reader reader = null;
        try
        {
            reader = UTF8.getReader(importFile);
            Stencil stencil = (Stencil)Reflect.newInstance(Stencil.class);
            // The reader is parsed into the empty instance; malformed XML raises SAXException,
            // which the catch below turns into a RuntimeException.
            stencil.init(reader);
            //dump some stencil fields
            System.out.println("key=" + stencil.getKey());
            System.out.println("name=" + stencil.getName());
            System.out.println("path=" + stencil.getCategoryPath());
            //check if stencil key already exists
            Stencil old = getStencilService().findStencilByKey(stencil.getKey());
            if (null != old)
            {
                System.out.println("Deleteing old stencil...(update)");
                // The old stencil is removed before saving, so the saved stencil takes the place
                // of the one with the same key.
                getStencilService().deleteStencil(old);
            }
            System.out.println("Saving stencil...");
            getStencilService().saveStencil(stencil);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        catch (SAXException e)
        {
            throw new RuntimeException(e);  //TODO: handle gracefully
        }
        finally
        {
            // Runs after success or failure, so the input file is always released.
            IO.close(reader);
        }
    }
    
    
    /**
     * Delete the stencil for the given key
     */
    private static void delete(String stencilKey) throws ServiceInvocationException
    {
        System.out.println("[StencilManager Delete]\n--------------------------------------------");
        System.out.println("key=" + stencilKey);
        Stencil stencil = getStencilService().findStencilByKey(stencilKey);
        if (null == stencil)
        {
            throw new ServiceInvocationException("No stencil with key :" + stencilKey);
        }
        // The stencil object returned by the lookup is passed on to the service, not just the key
        // string.
        getStencilService().deleteStencil(stencil);
    }
    
    
    /**
     * Export the stencil as an xml file.
     */
    private static void exportStencil(Stencil stencil, File outputFile)
    {
        BufferedWriter writer = null;
        try
        {
            // Written as UTF-8 so the bytes match the encoding that toXML's own declaration is
            // expected to name.
            writer = UTF8.getBufferedWriter(outputFile);
            writer.write(stencil.toXML());
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            IO.close(writer);
        }
    }
    
    
    /**
     * Builds cwd/categoryPath/name.xml and creates any missing directories on the way; for example
     * cwd "out", path "a/b" and name "Box" give out/a/b/Box.xml.
     */
    private static File getStencilFile(Stencil stencil, File cwd)
    {
        File dir = new File(cwd, stencil.getCategoryPath());
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, stencil.getName() + ".xml");
    }
    
    
    private static IStencilService getStencilService()
    {
        // Every service call in this class goes through here, so all actions work on the same
        // "domain.ecosystem" stencil store.
        return EcoServicesManager.getInstance().getStencilService("domain.ecosystem");
    }
}
