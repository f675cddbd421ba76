/*
 * A fixed list of opening quotation marks and brackets, in full-width and ASCII forms, filled once
 * at class load and shared through a public static field.
 */
package org.geometerplus.fbreader.fbreader;

import java.util.ArrayList;
import java.util.List;

public class NoteSpecialSymbol {
  public static List<Character> specialSymbol = new ArrayList<Character>();

  static {
    specialSymbol.add('“');
    specialSymbol.add('"');
    specialSymbol.add('‘');
    specialSymbol.add('\'');
    specialSymbol.add('【');
    specialSymbol.add('[');
    specialSymbol.add('（');
    specialSymbol.add('(');
    specialSymbol.add('<');
    specialSymbol.add('《');
  }
}
