package app.generated;

public final class R {
  public static final class attr {
    public static final int attr_7f040036=0x7f040036;
    public static final int attr_7f0400fd=0x7f0400fd;
    public static final int attr_7f04019e=0x7f04019e;
    public static final int attr_7f0401a0=0x7f0401a0;
    public static final int attr_7f0401a1=0x7f0401a1;
    public static final int attr_7f0401a2=0x7f0401a2;
    public static final int attr_7f0401a3=0x7f0401a3;
    public static final int attr_7f0401a4=0x7f0401a4;
    public static final int attr_7f0401a5=0x7f0401a5;
    public static final int attr_7f0401a7=0x7f0401a7;
    public static final int attr_7f0401a8=0x7f0401a8;
    public static final int attr_7f0401a9=0x7f0401a9;
    public static final int attr_7f0401fd=0x7f0401fd;
    public static final int attr_7f040208=0x7f040208;
    public static final int attr_7f040209=0x7f040209;
    public static final int attr_7f04020a=0x7f04020a;
    public static final int attr_7f040237=0x7f040237;
    public static final int attr_7f040243=0x7f040243;
    public static final int attr_7f040244=0x7f040244;
    public static final int attr_7f040394=0x7f040394;
    public static final int attr_7f04044e=0x7f04044e;
  }
  public static final class color {
    public static final int color_7f0600e1=0x7f0600e1;
    public static final int color_7f0600e2=0x7f0600e2;
    public static final int color_7f0600e3=0x7f0600e3;
    public static final int color_7f0600eb=0x7f0600eb;
    public static final int color_7f0600f1=0x7f0600f1;
    public static final int color_7f0600f2=0x7f0600f2;
    public static final int color_7f0600f3=0x7f0600f3;
  }
  public static final class dimen {
    public static final int dimen_7f07005c=0x7f07005c;
    public static final int dimen_7f07005d=0x7f07005d;
    public static final int dimen_7f07005e=0x7f07005e;
    public static final int dimen_7f07005f=0x7f07005f;
    public static final int dimen_7f070060=0x7f070060;
    public static final int dimen_7f070061=0x7f070061;
    public static final int dimen_7f070062=0x7f070062;
    public static final int dimen_7f07018a=0x7f07018a;
    public static final int dimen_7f07018b=0x7f07018b;
    public static final int dimen_7f07018c=0x7f07018c;
    public static final int dimen_7f07018d=0x7f07018d;
    public static final int dimen_7f07018e=0x7f07018e;
    public static final int dimen_7f07018f=0x7f07018f;
    public static final int dimen_7f070190=0x7f070190;
    public static final int dimen_7f070191=0x7f070191;
    public static final int dimen_7f070192=0x7f070192;
    public static final int dimen_7f070193=0x7f070193;
    public static final int dimen_7f070194=0x7f070194;
    public static final int dimen_7f070195=0x7f070195;
    public static final int dimen_7f070196=0x7f070196;
    public static final int dimen_7f070197=0x7f070197;
    public static final int dimen_7f070198=0x7f070198;
    public static final int dimen_7f07019f=0x7f07019f;
    public static final int dimen_7f0701a0=0x7f0701a0;
    public static final int dimen_7f0701a1=0x7f0701a1;
    public static final int dimen_7f0701a2=0x7f0701a2;
  }
  public static final class drawable {
    public static final int drawable_7f0800e5=0x7f0800e5;
    public static final int drawable_7f0800e6=0x7f0800e6;
    public static final int drawable_7f0800e7=0x7f0800e7;
    public static final int drawable_7f0800e8=0x7f0800e8;
    public static final int drawable_7f0800e9=0x7f0800e9;
    public static final int drawable_7f0800ea=0x7f0800ea;
    public static final int drawable_7f0800eb=0x7f0800eb;
    public static final int drawable_7f0800ec=0x7f0800ec;
    public static final int drawable_7f0800ed=0x7f0800ed;
    public static final int drawable_7f0800ee=0x7f0800ee;
    public static final int drawable_7f0800ef=0x7f0800ef;
    public static final int drawable_7f0800f0=0x7f0800f0;
  }
  public static final class id {
    public static final int id_7f090190=0x7f090190;
    public static final int id_7f0901c0=0x7f0901c0;
    public static final int id_7f0901c2=0x7f0901c2;
    public static final int id_7f0901c3=0x7f0901c3;
    public static final int id_7f090214=0x7f090214;
    public static final int id_7f09021a=0x7f09021a;
    public static final int id_7f090230=0x7f090230;
    public static final int id_7f090231=0x7f090231;
    public static final int id_7f090232=0x7f090232;
    public static final int id_7f090236=0x7f090236;
    public static final int id_7f090237=0x7f090237;
    public static final int id_7f090248=0x7f090248;
    public static final int id_7f090249=0x7f090249;
    public static final int id_7f090251=0x7f090251;
    public static final int id_7f09003a=0x7f09003a;
    public static final int id_7f090042=0x7f090042;
    public static final int id_7f090044=0x7f090044;
    public static final int id_7f090045=0x7f090045;
    public static final int id_7f09004b=0x7f09004b;
    public static final int id_7f09004c=0x7f09004c;
    public static final int id_7f09005e=0x7f09005e;
    public static final int id_7f090068=0x7f090068;
    public static final int id_7f09006a=0x7f09006a;
    public static final int id_7f090079=0x7f090079;
    public static final int id_7f09008c=0x7f09008c;
    public static final int id_7f0900c8=0x7f0900c8;
    public static final int id_7f0900ca=0x7f0900ca;
    public static final int id_7f0900e6=0x7f0900e6;
    public static final int id_7f0900fd=0x7f0900fd;
    public static final int id_7f0900ff=0x7f0900ff;
    public static final int id_7f090109=0x7f090109;
    public static final int id_7f09010c=0x7f09010c;
    public static final int id_7f090132=0x7f090132;
    public static final int id_7f090135=0x7f090135;
    public static final int id_7f090136=0x7f090136;
    public static final int id_7f090159=0x7f090159;
    public static final int id_7f09018c=0x7f09018c;
    public static final int id_7f09018d=0x7f09018d;
    public static final int id_7f09018e=0x7f09018e;
    public static final int id_7f09018f=0x7f09018f;
  }
  public static final class anim {
    public static final int anim_7f0a0004=0x7f0a0004;
    public static final int anim_7f0a001b=0x7f0a001b;
  }
  public static final class layout {
    public static final int layout_7f0c009c=0x7f0c009c;
    public static final int layout_7f0c009d=0x7f0c009d;
    public static final int layout_7f0c009e=0x7f0c009e;
    public static final int layout_7f0c009f=0x7f0c009f;
    public static final int layout_7f0c00a0=0x7f0c00a0;
    public static final int layout_7f0c00a1=0x7f0c00a1;
    public static final int layout_7f0c00a2=0x7f0c00a2;
    public static final int layout_7f0c00a3=0x7f0c00a3;
    public static final int layout_7f0c00a4=0x7f0c00a4;
    public static final int layout_7f0c00a5=0x7f0c00a5;
    public static final int layout_7f0c00a6=0x7f0c00a6;
    public static final int layout_7f0c00a7=0x7f0c00a7;
    public static final int layout_7f0c00a8=0x7f0c00a8;
    public static final int layout_7f0c00a9=0x7f0c00a9;
    public static final int layout_7f0c00aa=0x7f0c00aa;
  }
  public static final class menu {
    public static final int menu_7f1000db=0x7f1000db;
  }
  public static final class string {
    public static final int string_7f11018f=0x7f11018f;
    public static final int string_7f110190=0x7f110190;
    public static final int string_7f110191=0x7f110191;
    public static final int string_7f110192=0x7f110192;
    public static final int string_7f110193=0x7f110193;
    public static final int string_7f110194=0x7f110194;
    public static final int string_7f110195=0x7f110195;
    public static final int string_7f110196=0x7f110196;
    public static final int string_7f110197=0x7f110197;
    public static final int string_7f110198=0x7f110198;
    public static final int string_7f11028a=0x7f11028a;
    public static final int string_7f11028b=0x7f11028b;
    public static final int string_7f11030e=0x7f11030e;
  }
  /* Index constants are named after their array and the attribute found at that index. */
  public static final class styleable {
    public static final int[] styleable_7f040036={
      0x10101a5, 0x101031f, 0x1010647, 0x7f040036, 0x7f0401fe
    };
    public static final int styleable_7f04019e_1010532=0;
    public static final int styleable_7f04019e_1010533=1;
    public static final int styleable_7f04019e_101053f=2;
    public static final int styleable_7f04019e_101056f=3;
    public static final int styleable_7f04019e_1010570=4;
    public static final int styleable_7f04019e_7f04019e=5;
    public static final int styleable_7f04019e_7f0401a7=6;
    public static final int styleable_7f04019e_7f0401a8=7;
    public static final int styleable_7f04019e_7f0401a9=8;
    public static final int styleable_7f04019e_7f04044e=9;
    public static final int[] styleable_7f0401fd={
      0x7f0401fd, 0x7f040394
    };
    public static final int[] styleable_7f040208={
      0x10100b3, 0x7f040208, 0x7f040209, 0x7f04020a,
      0x7f040237, 0x7f040243, 0x7f040244
    };
    public static final int styleable_101019d_101019d=0;
    public static final int styleable_101019d_101019e=1;
    public static final int styleable_101019d_10101a1=2;
    public static final int styleable_101019d_10101a2=3;
    public static final int styleable_101019d_10101a3=4;
    public static final int styleable_101019d_10101a4=5;
    public static final int styleable_101019d_1010201=6;
    public static final int styleable_101019d_101020b=7;
    public static final int styleable_101019d_1010510=8;
    public static final int styleable_101019d_1010511=9;
    public static final int styleable_101019d_1010512=10;
    public static final int styleable_101019d_1010513=11;
    public static final int[] styleable_7f0401a0={
      0x7f0401a0, 0x7f0401a1, 0x7f0401a2, 0x7f0401a3,
      0x7f0401a4, 0x7f0401a5, 0x7f0401a6
    };
    public static final int[] styleable_7f04019e={
      0x1010532, 0x1010533, 0x101053f, 0x101056f,
      0x1010570, 0x7f04019e, 0x7f0401a7,
      0x7f0401a8, 0x7f0401a9, 0x7f04044e
    };
    public static final int styleable_10101a5_10101a5=0;
    public static final int styleable_10101a5_1010514=1;
    public static final int styleable_7f040036_7f0401fe=4;
    public static final int styleable_7f040036_10101a5=0;
    public static final int styleable_7f040036_101031f=1;
    public static final int styleable_7f040036_1010647=2;
    public static final int styleable_7f040036_7f040036=3;
    public static final int styleable_7f0401fd_7f0401fd=0;
    public static final int styleable_7f0401fd_7f040394=1;
    public static final int styleable_7f040208_10100b3=0;
    public static final int styleable_7f040208_7f040208=1;
    public static final int styleable_7f040208_7f040209=2;
    public static final int styleable_7f040208_7f04020a=3;
    public static final int styleable_7f040208_7f040237=4;
    public static final int styleable_7f040208_7f040243=5;
    public static final int styleable_7f040208_7f040244=6;
    public static final int styleable_7f0401a0_7f0401a0=0;
    public static final int styleable_7f0401a0_7f0401a1=1;
    public static final int styleable_7f0401a0_7f0401a2=2;
    public static final int styleable_7f0401a0_7f0401a3=3;
    public static final int styleable_7f0401a0_7f0401a4=4;
    public static final int styleable_7f0401a0_7f0401a5=5;
    public static final int styleable_7f0401a0_7f0401a6=6;
    public static final int[] styleable_101019d={
      0x101019d, 0x101019e, 0x10101a1, 0x10101a2,
      0x10101a3, 0x10101a4, 0x1010201, 0x101020b,
      0x1010510, 0x1010511, 0x1010512, 0x1010513
    };
    public static final int[] styleable_10101a5={
      0x10101a5, 0x1010514
    };
  }
}
