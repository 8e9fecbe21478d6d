package app.core;

public final class Handler2 {

   public SizeGroup file;
   public int index;

   public Handler2(SizeGroup file, int index) {
      this.file = file;
      this.index = index;
   }

}
