package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import org.junit.jupiter.api.Test;

class EdiSegmentParserTest {
  static final String ORDER = "STX=ANA:1+5000000000000:SHOP+5010000000000:SUPPLIER+261210:101500+REF01++ORDHDR'\r\n"
      + "BAT=1'\nMHD=1+ORDERS:9'\nCLO=5000000000000:Main St?+Co?'s\n'\nOLD=1+5012345678900::ABC?:12+6'\n"
      + "MTR=4'\nEOB=1'\nEND=1'\n";

  @Test
  void parsesAnOrderIntoItsSegmentsAndValues() {
    EdiSegmentParser parser = new EdiSegmentParser();
    SegmentContext stx = parser.parse(new StringReader(ORDER));
    assertEquals("STX", stx.getTag());
    assertEquals("SHOP", stx.getElement(1).getComponent(1).getText());
    assertEquals("261210:101500", stx.getValue(3));
    assertEquals("", stx.getValue(5));
    assertEquals("ORDHDR", stx.getValue(6));
    String tags = "";
    for (SegmentContext s : stx.segments) {
      tags += s.getTag() + " ";
    }
    assertEquals("BAT MHD CLO OLD MTR EOB END ", tags);
    assertEquals("1", parser.getGroupId(stx.segments.get(1)));
    assertEquals("ORDERS", parser.getElementValue(stx.segments.get(1)));
    SegmentContext clo = stx.segments.get(2);
    assertEquals("5000000000000:Main St+Co's\n", clo.getValue(0));
    SegmentElement item = stx.segments.get(3).getElement(1);
    assertEquals(3, item.getComponentCount());
    assertEquals("", item.getComponent(1).getText());
    assertEquals("ABC:12", item.getComponent(2).getText());
    assertEquals("6", stx.segments.get(3).getValue(2));
  }

  @Test
  void rejectsDocumentsThatBreakTheInterchangeHeader() {
    DecodeException e = assertThrows(DecodeException.class,
        () -> new EdiSegmentParser().parse(new StringReader("UNB+UNOA:1+X+Y'")));
    assertEquals(1099, e.getCode());
    assertThrows(DecodeException.class, () -> new EdiSegmentParser().parse(new StringReader("")));
    String[] bad = {
      "STX=ANA:1+S:SHOP+R+2612:101500+REF01'",  // date too short
      "STX=ANA:1+S+R+26121A:101500+REF01'",     // date not digits
      "STX=ANA:1+S+R+261210'",                  // SNRF missing
      "STX=ANA+S+R+261210+REF01'",              // STDS version missing
      "STX=ANA:1+S+R+261210+REF01++ORDHDR+AB'", // PRCD longer than 1
    };
    for (String doc : bad) {
      assertEquals(1100, assertThrows(DecodeException.class,
          () -> new EdiSegmentParser().parse(new StringReader(doc))).getCode(), doc);
    }
    assertNotNull(new EdiSegmentParser().parse(new StringReader("STX=ANA:1+S+R+261210+REF01'")));
  }
}
