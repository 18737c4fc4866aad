/*
 * Keeps notice messages in a Vector in the order they were added, together with a timestamp fixed
 * at construction. Type queries scan the whole vector from index 0, and filterByType copies
 * matching notices into a new list with the same timestamp. sort reorders the vector in place by
 * priority or by numeric id, so an index passed to getMessage refers to the order left by the most
 * recent sort or add.
 */
package evridor.sdk;

import java.util.Vector;

/**
 * A list of notice messages with a timestamp.
 *
 */
class MessageList implements MessageList2
{
   protected Vector messages = new Vector();
   protected long timestamp;
   
   public MessageList(long timestamp)
   {
      this.timestamp = timestamp;
   }
   
   /**
    * Returns the first notice of the given type in current vector order, or null when none
    * matches; hasMessageOfType relies on that null.
    */
   private AbstractNotice findByType(int type)
   {
      for (int i = 0; i < messages.size(); i++)
      {
         AbstractNotice msg = (AbstractNotice) messages.elementAt(i);
         if (msg.getType() == type)
         {
            return msg;
         }
      }
      return null;
   }

   /**
    * Sort messages by descending priority.
    */
   private void sortByPriority()
   {
      HeapSorter.sort2(messages, new StoreListener()
      {
         public int compare(Object o1, Object o2)
         {
            // Every element must be a NoticeDialog here or the cast throws ClassCastException; the
            // comparator puts higher priority first, so priorities 5 and 2 compare as -1.
            NoticeDialog cmp1 = (NoticeDialog) o1;
            NoticeDialog cmp2 = (NoticeDialog) o2;

            int pr1 = cmp1.getPriority();
            int pr2 = cmp2.getPriority();

            if (pr1 > pr2)
            {
               return -1;
            }
            else if (pr1 < pr2)
            {
               return 1;
            }
            return 0;
         }
      });
   }

   /**
    * Sort messages by comparing the numeric value of their id.
    */
   private void sortById()
   {
      HeapSorter.sort2(messages, new StoreListener()
      {
         public int compare(Object o1, Object o2)
         {
            AbstractNotice cmp1 = (AbstractNotice)o1;
            AbstractNotice cmp2 = (AbstractNotice)o2;
            
            // Ids must parse as int or NumberFormatException is thrown; comparing numerically puts
            // "9" before "10", which a string comparison would not.
            int id1 = Integer.parseInt(cmp1.getID());
            int id2 = Integer.parseInt(cmp2.getID());
            
            if (id1 > id2)
            {
               return 1;
            }
            else if (id1 < id2)
            {
               return -1;
            }
            return 0;
         }
      });
   }
   
   /**
    * @see MessageList2#filterByType(int)
    */
   public MessageList2 filterByType(int messageType)
   {
      // The new list shares this list's timestamp and holds the same notice references, not
      // copies; with no match it is empty, never null.
      MessageList filteredMessages = new MessageList(timestamp);
      
      for (int i = 0; i < messages.size(); i++)
      {
         AbstractNotice msg = (AbstractNotice) messages.elementAt(i);
         if (msg.getType() == messageType)
         {
            filteredMessages.addMessage(msg);
         }
      }
      
      return filteredMessages;
   }

   /**
    * @see MessageList2#getMessage(int)
    */
   public AbstractNotice getMessage(int index) throws IndexOutOfBoundsException
   {
      return (AbstractNotice)messages.elementAt(index);
   }
   
   public void addMessage(AbstractNotice message)
   {
      messages.addElement(message);
   }
   
   /**
    * @see MessageList2#getTimestamp()
    */
   public long getTimestamp()
   {
      return timestamp;
   }
   
   /**
    * @see MessageList2#hasMandatoryOta()
    */
   public boolean hasMandatoryOta()
   {
      for (int i = 0, size = size(); i < size; i++)
      {
         AbstractNotice msg = (AbstractNotice) messages.elementAt(i);
         // type 3: OTA message
         if (msg.getType() == 3 && msg.isExitOnDecine())
         {
            return true;
         }
      }
      return false;
   }

   public boolean hasMessageOfType(int type)
   {
      return findByType(type) != null;
   }

   /**
    * @see MessageList2#size()
    */
   public int size()
   {
      return messages.size();
   }

   /**
    * @see MessageList2#sort(boolean)
    */
   public void sort(boolean bOrderByRelevance)
   {
      if (bOrderByRelevance)
      {
         sortByPriority();
      }
      else
      {
         sortById();
      }
   }

}
