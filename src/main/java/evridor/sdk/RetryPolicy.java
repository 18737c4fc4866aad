package evridor.sdk;

import com.jalnetec.pal.network.HttpClient;

/**
 * <code>RetryPolicy</code> holds the retry settings and the network client
 * used when sending requests.
 */
public class RetryPolicy
{

   /**
    * These defaults pass the numeric checks in valid(). A default policy still fails valid() until
    * a network client is set.
    */
   private static final int DEFAULT_RETRY_COUNT = 2;

   private static final int DEFAULT_INITIAL_DELAY = 100;

   private static final int DEFAULT_MAX_DELAY = 2000;

   private HttpClient network;

   private int retryCount;

   private int initialDelay;

   private int maxDelay;

   /**
    * Create a standard retry-policy with a default retry count, initial-delay,
    * and max-delay.
    */
   public RetryPolicy()
   {
      retryCount = DEFAULT_RETRY_COUNT;
      initialDelay = DEFAULT_INITIAL_DELAY;
      maxDelay = DEFAULT_MAX_DELAY;
   }

   /**
    * Getter for number of retry attempts.
    * 
    * @return Retry Count
    */
   public int getRetryCount()
   {
      return retryCount;
   }

   /**
    * Getter for initial delay before the first retry.
    * 
    * @return Initial Delay
    */
   public int getInitialDelay()
   {
      return initialDelay;
   }

   /**
    * Getter for maximum delay between retries.
    * 
    * @return Maximum Delay
    */
   public int getMaxDelay()
   {
      return maxDelay;
   }

   /**
    * Getter for Network interface.
    * 
    * @return HttpClient
    */
   public HttpClient getNetwork()
   {
      return network;
   }

   /**
    * The network client is not compared, so policies with the same numbers but different clients
    * are equal.
    */
   @Override
   public boolean equals(Object object)
   {

      if (object instanceof RetryPolicy)
      {
         RetryPolicy comp = (RetryPolicy) object;
         if (comp.initialDelay != initialDelay)
         {
            return false;
         }
         if (comp.maxDelay != maxDelay)
         {
            return false;
         }
         if (comp.retryCount != retryCount)
         {
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * The sum of the fields compared in equals, which keeps it consistent with equals. Swapped
    * values collide: delays of 100/2000 and 2000/100, each with 2 retries, both hash to 2127.
    */
   @Override
   public int hashCode()
   {
      int hash = 25;
      hash += initialDelay;
      hash += maxDelay;
      hash += retryCount;
      return hash;
   }

   /**
    * Initialize RetryPolicy with an HTTP network client.
    * 
    * @param network
    *           HTTP network client
    */
   public void setNetwork(HttpClient network)
   {
      this.network = network;
   }

   /**
    * Set the number of times to resend a request.
    * 
    * @param count
    *           retry count
    */
   public void setRetryCount(int count)
   {
      retryCount = count;
   }

   /**
    * Set the initial delay before the first retry.
    * 
    * @param delay
    *           the delay for first retry
    */
   public void setInitialDelay(int delay)
   {
      initialDelay = delay;
   }

   /**
    * Set the maximum delay between retries.
    * 
    * @param delay
    *           the longest delay possible
    */
   public void setMaxDelay(int delay)
   {
      maxDelay = delay;
   }

   /**
    * Checks that a network client is set, the retry count is positive and
    * both delays are not negative.
    * 
    * @return true Validation succeeded
    */
   public boolean valid()
   {
      if (network == null)
      {
         return false;
      }
      if (retryCount <= 0)
      {
         return false;
      }
      if (initialDelay < 0)
      {
         return false;
      }
      if (maxDelay < 0)
      {
         return false;
      }
      return true;
   }
}
