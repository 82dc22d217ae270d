package PridaNex;

class NameEntry {
   public int     index  = -1;
   public String  name   = "";
   public String[] values = new String[0];
 }
