package com.evtelin.tools;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Static logging front end. Each message goes to Log4j when AConfiguration.log4jEnabled is set,
 * and to the console when forceAllMessagesToConsole is set. Both, one or neither may apply.
 */
public class Log {
    /**
     * true indique que Log4j n'a pas encore été initialisé
     */
    private static boolean initPending = true;
    /**
     * Le dictionnaire de la liaison (catégorie, log)
     */
    private static Hashtable loggers = new Hashtable();
    public static String defaultCategory = "*";

    /**
     * Initialise la classe.
     */
    public static void initialize() {
        initLog4j(defaultCategory);
    }

    private static void initLog4j(String category) {
        if(initPending) {
            // Cleared before getLogger runs, so the getLogger call below does not call
            // initialize() again. Initialisation is therefore tried only once.
            initPending = false;
            try {
                getLogger(category);
                System.out.println("Log4j initialized !!!");
            } catch(Throwable ex) {
                System.out.println("Log4j init failed...");
                // A failed first lookup turns Log4j off for the rest of the run. After that, every
                // log method skips Log4j and getLogger returns null, also to the call that was
                // already under way, which then logs nothing.
                AConfiguration.log4jEnabled = false;
            }
        }
    }

    /**
     * Permet de récupérer le logger lié à une catégorie
     * 
     * @param category catégorie de log
     * 
     * @return l'objet de type Logger
     */
    private static Object getLogger(String category) {
        Object result = null;
        // on s'occupe du log4j
        if(initPending)
            initialize();
        // Checked after the one-time init, so a failed init makes this return null instead of
        // creating a logger.
        if(!AConfiguration.log4jEnabled)
            return null;
        // On cherche dans le dictionnaire si la catégorie existe
        if (!loggers.containsKey(category)) {
            // si on n'a pas trouvé le logger, en crée un nouveau
            result = Logger.getLogger(category);
            if (result != null)
                loggers.put(category, result);
        } else {
            // sinon, le retour est le tuple du dictionnaire
            result = loggers.get(category);
        }
        return result;
    }

    /**
     * Permet d'afficher un message d'erreur.
     * 
     * @param ex exception
     */
    public static void error(Throwable ex) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(defaultCategory);
            if(logger != null) logger.error("", ex);
        }
        if(AConfiguration.forceAllMessagesToConsole) {
            System.err.println("ERROR !!!");
            ex.printStackTrace();
        }
    }
    public static void error(String message) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(defaultCategory);
            if(logger != null) logger.error(message);
        }
        if(AConfiguration.forceAllMessagesToConsole)
            System.err.println("ERROR : " + message);
    }
    /**
     * The category selects the Log4j logger and also prefixes the console line, e.g. "ERROR : net
     * / timeout".
     */
    public static final void error(String message, String category) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(category);
            if(logger != null) logger.error(message);
        }
        if(AConfiguration.forceAllMessagesToConsole)
            System.err.println("ERROR : " + category + " / " + message);
    }

    /**
     * Permet d'afficher un message d'information.
     * 
     * @param text texte de log
     */
    public static void info(String text) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(defaultCategory);
            if(logger != null) logger.info(text);
        }
        if(AConfiguration.forceAllMessagesToConsole)
            System.out.println("INFO : " + text);
    }

    /**
     * Permet d'afficher un message de debug.
     * 
     * @param text texte de log
     */
    public static void debug(String text) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(defaultCategory);
            if(logger != null) logger.debug(text);
        }
        if(AConfiguration.forceAllMessagesToConsole)
            System.out.println("DEBUG : " + text);
    }

    public static final void debug(String text, String category) {
        if(AConfiguration.log4jEnabled) {
            Logger logger = (Logger)getLogger(category);
            if(logger != null) logger.debug(text);
        }
        if(AConfiguration.forceAllMessagesToConsole)
            System.out.println("DEBUG : " + category + " / " + text);
     }
}
