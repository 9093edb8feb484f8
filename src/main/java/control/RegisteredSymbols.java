/*
 * Keeps a process-wide concurrent set of non-empty symbol names that any thread can add to and
 * query.
 */
package control;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import strings.StringUtils;

import utils.Logger;

/** Tracks registered symbol names.
 */
public abstract class RegisteredSymbols {
    
    public static final Set registeredNames = Collections.newSetFromMap(new ConcurrentHashMap());
    
    /**
     * Returns true only the first time a non-empty name is added; null, empty and repeated names
     * return false.
     */
    public static boolean register(String name) {
        if (StringUtils.isNotEmpty(name))
            return registeredNames.add(name);
        return false;
    }
    
    public static void registerAll(List names) {
        if (Logger.isEmpty(names)) 
            return;
        Iterator itr = names.iterator();
        while (itr.hasNext())
            register((String) itr.next());
    }
    
    /**
     * The set is backed by a ConcurrentHashMap, so a null name throws NullPointerException rather
     * than returning false.
     */
    public static boolean isRegistered(String name) {
        return registeredNames.contains(name);
    }

}
