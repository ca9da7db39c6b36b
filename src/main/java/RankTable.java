/**
 * The ranking list's state, laid out as the menu's cursor state: [0] cursor index, [1] row count,
 * [2] mode. The count is stored as a byte.
 */
public final class RankTable {
   private final byte[] state;

   public RankTable(int count, int mode) {
      state = new byte[]{0, (byte)count, (byte)mode};
   }

   public byte size() {
      return state[1];
   }
}
