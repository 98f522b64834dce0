package com.evtelin.tools;

import java.math.BigInteger;

public class ChallengeVerifier
{

   
   private static final BigInteger modulus 
   = new BigInteger("6008777654739634274311502514293879169691002959538003013342609259005174229217204189526905353396864172729575593704144200654860624075939334890752833895427973");


   private static final BigInteger exponent
      = new BigInteger("107929947008941315290478344036262733958563893098804704845733128526037017026949");

   
   private static final BigInteger baseOffset
      = new BigInteger("13854");

   
   private static final BigInteger tokenOffset
      = new BigInteger("442245142");   
   
   private static final BigInteger zero
      = new BigInteger("0");   
   
   // Returns the quotient encoded in the signature, or 0 when it does not match the notice
   static public int check(BigInteger signature, NoticeBase notice)
   {
      // The key hash feeds base, and the revision feeds token, so the signature is bound to this
      // notice.
      BigInteger noticeKey = new BigInteger(Integer.toString(Math.abs(notice.computeKeyHash())));
      BigInteger docVersion = new BigInteger(Integer.toString(notice.getRevisionNumber()));

      BigInteger plain = signature.modPow(exponent, modulus);
      
      BigInteger base = baseOffset.add(noticeKey);
      
      BigInteger token = tokenOffset.add(docVersion);

      if (plain.compareTo(token)<0){
    	  return 0;
      }

      BigInteger diff = plain.subtract(token);

      BigInteger[] dm = null;

      dm = diff.divideAndRemainder(base);

      if (!dm[1].equals(BigInteger.ZERO)) {
    	  
         return 0;
      }

      return dm[0].intValue();
   }

   
}
