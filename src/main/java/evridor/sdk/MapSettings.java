/*
 * Holds three optional layer values for a map and converts them between a TpsNode, a TpsElement
 * and a hand-built XML string. fromElement fills only the layers whose attributes are present, and
 * both writers skip any layer that is still null, so an unset layer never appears in the output.
 * Layers are always read and written in the order doppler, satellite, traffic.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.TypedAttrReader;

//==================================================================================================

public class MapSettings
{
   private static final int HASH_MULTIPLIER = 59;
   private static final int HASH_OFFSET = 7;

   /**
    * Each layer value is null until it is set. Null means the layer is left out of both
    * toTpsElement and toXml.
    */
   private Long trafficLayer;
   private Long satelliteLayer;
   private Long dopplerLayer;

   //-------------------------------------------------------------------------------------------------

   public static MapSettings fromElement(
      TpsNode   aNode )
   {
      // A missing node gives a null result rather than an empty settings object.
      if ( null == aNode )
      {
         return null;
      }

      MapSettings mapSettings = null;
      long longValue = 0;

      mapSettings = new MapSettings();

      // Each attribute is read only when the node has it, so absent layers stay null. For example,
      // a node carrying only traffic-layer with value 5 yields traffic 5, with satellite and
      // doppler null.
      if ( aNode.hasAttr( "doppler-layer" ) )
      {
         longValue = TypedAttrReader.readLong( aNode, "doppler-layer" );
         // longValue is reused for all three reads; it is boxed right away, so no layer sees
         // another layer's value.
         mapSettings.setDopplerLayer( new Long( longValue ) );
      }

      if ( aNode.hasAttr( "satellite-layer" ) )
      {
         longValue = TypedAttrReader.readLong( aNode, "satellite-layer" );
         mapSettings.setSatelliteLayer( new Long( longValue ) );
      }

      if ( aNode.hasAttr( "traffic-layer" ) )
      {
         longValue = TypedAttrReader.readLong( aNode, "traffic-layer" );
         mapSettings.setTrafficLayer( new Long( longValue ) );
      }

      return mapSettings;
   }

   //-------------------------------------------------------------------------------------------------

   public TpsElement toTpsElement()
   {
      TpsElement elem;

      // The element name matches the root tag toXml writes, so both outputs describe the same
      // structure.
      elem = new TpsElement( "map-settings" );

      // The Long is unboxed when passed to writeLong. The null check before each write keeps that
      // unboxing from reaching a null.
      if ( dopplerLayer != null )
      {
         TypedAttrReader.writeLong( elem, "doppler-layer", dopplerLayer );
      }

      if ( satelliteLayer != null )
      {
         TypedAttrReader.writeLong( elem, "satellite-layer", satelliteLayer );
      }

      if ( trafficLayer != null )
      {
         TypedAttrReader.writeLong( elem, "traffic-layer", trafficLayer );
      }

      return elem;
   }

   //-------------------------------------------------------------------------------------------------
   //accessors

   public Long getDopplerLayer()
   {
      return dopplerLayer;
   }

   public Long getSatelliteLayer()
   {
      return satelliteLayer;
   }



   public Long getTrafficLayer()
   {
      return trafficLayer;
   }



   /**
    * The values appended are only longs, so the output holds no text that needs XML escaping. With
    * only doppler set to 1 the result is <map-settings attribute="false"><doppler-layer
    * attribute="true" type="uint32">1</doppler-layer></map-settings>.
    */
   public String toXml()
   {
      StringBuffer sb = null;
      sb = new StringBuffer();

      sb.append( "<" );
      sb.append( "map-settings" );
      sb.append( " " );
      sb.append( "attribute=\"false\"" );
      sb.append( ">" );

      if ( dopplerLayer != null )
      {
         sb.append( "<" );
         sb.append( "doppler-layer" );
         sb.append( " " );
         // The type label is a fixed string and is not derived from the stored value.
         sb.append( "attribute=\"true\" type=\"uint32\"" );
         sb.append( ">" );
         sb.append( dopplerLayer.longValue() );
         sb.append( "</" );
         sb.append( "doppler-layer" );
         sb.append( ">" );
      }

      if ( satelliteLayer != null )
      {
         sb.append( "<" );
         sb.append( "satellite-layer" );
         sb.append( " " );
         sb.append( "attribute=\"true\" type=\"uint32\"" );
         sb.append( ">" );
         sb.append( satelliteLayer.longValue() );
         sb.append( "</" );
         sb.append( "satellite-layer" );
         sb.append( ">" );
      }

      if ( trafficLayer != null )
      {
         sb.append( "<" );
         sb.append( "traffic-layer" );
         sb.append( " " );
         sb.append( "attribute=\"true\" type=\"uint32\"" );
         sb.append( ">" );
         sb.append( trafficLayer.longValue() );
         sb.append( "</" );
         sb.append( "traffic-layer" );
         sb.append( ">" );
      }

      sb.append( "</" );
      sb.append( "map-settings" );
      sb.append( ">" );

      return sb.toString();
   }

   //-------------------------------------------------------------------------------------------------
   public void setDopplerLayer(
      Long   aDopplerLayer )
   {
      // Passing null clears the layer, so later output omits it.
      dopplerLayer = aDopplerLayer;
   }

  //-------------------------------------------------------------------------------------------------
   public void setSatelliteLayer(
      Long   aSatelliteLayer )
   {
      satelliteLayer = aSatelliteLayer;
   }

  //-------------------------------------------------------------------------------------------------

   public void setTrafficLayer(
      Long   aTrafficLayer )
   {
      trafficLayer = aTrafficLayer;
   }
}

//==================================================================================================
