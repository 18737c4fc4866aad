/*
 * Keeps a keyed table of VoicePromptSelector objects, each paired with a DataFile. Entries are
 * added with addIset while the registry is open. freeze closes it once and passes each DataFile to
 * its selector through setConfig; after that, addIset and a second freeze throw
 * IllegalStateException. getIset returns the stored selector for a key and throws for an unknown
 * key, and destroy clears every selector and drops the table.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataFile;

import java.util.Enumeration;
import java.util.Hashtable;

public class IsetRegistry
{
    private Hashtable isets;
    private boolean   frozen;

    public IsetRegistry()
    {
        isets = new Hashtable();
        frozen = false;
    }

    public void destroy()
    {
        // The loop has no body; its update step clears each selector in turn.
        for (Enumeration enm = isets.elements();
             enm.hasMoreElements();
             ((PromptNode)enm.nextElement()).selector.clear());

        isets.clear();
        // With the table set to null, no other method of this registry can be used afterwards.
        isets = null;
        frozen = false;
    }

    public void addIset(String key, String ivpPath, DataFile dataFile)
    {
        if (frozen)
        {
            throw new IllegalStateException("isets is final");
        }

        if (!isets.containsKey(key))
        {
            isets.put(key, new PromptNode(ivpPath, dataFile));
        }
        else
        {
            // A repeated key is rejected rather than replacing the existing selector.
            throw new IllegalArgumentException("dup iset key, " + key);
        }
    }

    public VoicePromptSelector getIset(String key)
    {
        PromptNode node = (PromptNode)isets.get(key);

        if (node != null)
        {
            return node.selector;
        }
        else
        {
            throw new IllegalArgumentException("no such iset, " + key);
        }
    }

    public boolean hasIset(String key)
    {
        if (isets.containsKey(key))
        {
            return true;
        }
        return false;
    }

    public void freeze()
    {
        if (frozen)
        {
            throw new IllegalStateException("isets is final");
        }
        else
        {
            frozen = true;

            for (Enumeration enm = isets.elements();
                 enm.hasMoreElements();
                 ((PromptNode)enm.nextElement()).freeze());
        }
    }

    /** One registered set: its selector takes the file's config when the registry is frozen. */
    private static class PromptNode
    {
        final VoicePromptSelector selector = new VoicePromptSelector();
        private final DataFile dataFile;

        PromptNode(String ivpPath, DataFile dataFile)
        {
            this.dataFile = dataFile;
        }

        void freeze()
        {
            selector.setConfig(dataFile);
        }
    }
}
