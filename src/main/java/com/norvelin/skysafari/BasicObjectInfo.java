package com.norvelin.skysafari;

/**
 * Most fields are preformatted text for display; the Julian-date doubles carry the transit, rise,
 * set and flare times as numbers.
 */
public class BasicObjectInfo
{
   SkyObjectID objectID;
   String type;          // type of object
   byte viewability;     // non-zero if this is one of the currently viewable objects
   String constellation; // abbreviation of the constellation this object is in
   String dist;          // distance to this object
   String mag;           // apparent visual magnitude
   String size;          // size of the object on the sky
   double transitJD;     // Julian date of transit
   double riseJD;        // Julian date of rise
   double setJD;         // Julian date of set
   String transit;       // time of transit
   String rise;          // time of rise
   String set;           // time of set
   String ra;            // current apparent RA of object
   String dec;           // current apparent dec of object
   String illum;         // current percent illuminated
   String newmoon;       // date of new moon
   String fullmoon;      // date of full moon
   String azm;           // current azimuth
   String alt;           // current altitude
   String dusk;          // time of dusk
   String dawn;          // time of dawn
   String flare;         // time of Iridium flare
   /**
    * Julian date of the flare, paired with flare as transitJD is with transit.
    */
   double flareJD;
   String flarealt;      // altitude at time of flare
   String flareazm;      // azimuth at time of flare
   String flaremag;      // magnitude of flare
}
