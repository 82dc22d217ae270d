/*
 * Parses a segment-based interchange whose first segment must be STX, using one SegmentTree that
 * is reinitialised for each document. The constructor builds fixed layouts for the STX, BAT, EOB
 * and END segments, and getSegment returns those same instances by tag. parseDocument checks for
 * STX, then drives the tree through init, separator setup, root segment, parse and finish before
 * returning its result. reset and clearState extend the base behaviour by clearing the tree's root
 * or contents.
 */
package PridaNex;

class EdiSegmentParser extends AbstractSegmentParser
{

    public EdiSegmentParser()
    {
        segmentTree.setRoot(null);
        // MHD and MTR are known names but get no layout here; only the four segments configured
        // below have fixed definitions.
        segmentNames = (new String[] {
            "STX", "BAT", "MHD", "MTR", "EOB", "END"
        });
        configureSegment("STX", stxSegment);
        configureSegment("BAT", batSegment);
        configureSegment("EOB", eobSegment);
        configureSegment("END", endSegment);
    }

    @Override
    public void reset()
    {
        super.reset();
        segmentTree.setRoot(null);
    }

    @Override
    public int getSegmentDepth()
    {
        return 3;
    }

    @Override
    public void clearState()
    {
        super.clearState();
        segmentTree.clear();
    }

    @Override
    public void configureSeparators(SeparatorConfig separators)
    {
        // Fixed delimiters: '+' between elements, an apostrophe ending each segment, ':' between
        // components and '?' as release character; the repetition separator is set to the null
        // character.
        separators.setElementSeparator('+');
        separators.setSegmentTerminator('\'');
        separators.setComponentSeparator(':');
        separators.setRepetitionSeparator('\0');
        separators.setReleaseCharacter('?');
        separators.setTagSeparator('=');
    }

    @Override
    public String getSegmentPrefix(SegmentContext context)
    {
        return "";
    }

    @Override
    public String getSegmentSuffix(SegmentContext context)
    {
        return "";
    }

    @Override
    public String getGroupId(SegmentContext context)
    {
        return context.getValue(0);
    }

    @Override
    public String getElementValue(SegmentContext context)
    {
        // Reads the second element: when it has components the first one's text is returned,
        // otherwise its plain value.
        SegmentElement segmentElement = context.getElement(1);
        if(segmentElement.getComponentCount() > 0)
        {
            return segmentElement.getComponent(0).getText();
        } else
        {
            return segmentElement.getValue();
        }
    }

    @Override
    public void readMhd(SegmentContext context)
    {
        // Only an MHD segment sets the message type, from the second component of its second
        // element; with fewer than two components the type is left unchanged.
        if("MHD".equals(context.getTag()))
        {
            SegmentElement segmentElement = context.getElement(1);
            if(segmentElement.getComponentCount() >= 2)
            {
                setMessageType(segmentElement.getComponent(1).getText());
            }
        }
    }

    @Override
    public String getEncodingName()
    {
        return "";
    }

    @Override
    public SegmentContext parseDocument(InputReader reader, String s)
        throws DecodeException
    {
        return parseStx(reader, s);
    }

    @Override
    public Segment getSegment(String s)
    {
        if("STX".equals(s))
        {
            // Returns the shared instances built in the constructor, so changing one affects every
            // later parse; any other tag, MHD included, yields null.
            return stxSegment;
        }
        if("BAT".equals(s))
        {
            return batSegment;
        }
        if("EOB".equals(s))
        {
            return eobSegment;
        }
        if("END".equals(s))
        {
            return endSegment;
        } else
        {
            return null;
        }
    }

    @Override
    public String getTrailerValue(SegmentContext context)
    {
        return "";
    }

    @Override
    public boolean isLenient()
    {
        return false;
    }

    @Override
    public void writeStx(SegmentContext context)
    {
        context.setSegment(getSegment("STX"));
    }

    @Override
    public void writeBat(SegmentContext context)
    {
        context.setSegment(getSegment("BAT"));
    }

    @Override
    public void writeMhd(SegmentHeader header, String s, SegmentContext context)
    {
        if(header != null)
        {
            // With a header, the segment is set from the header's first value; otherwise the
            // literal MHD is used.
            context.setSegment(header.getValue(0));
        } else
        {
            context.setSegment("MHD");
        }
    }

    @Override
    public void writeTrailer(SegmentContext context)
    {
    }

    private SegmentContext parseStx(InputReader reader, String s)
        throws DecodeException
    {
        // Input not starting with STX is rejected before the tree is touched, reported as error
        // 1099.
        if(!s.startsWith("STX"))
        {
            throw new DecodeException(1099, "Could not locate STX segment. Make sure the Encoding set matches the document encoding.");
        } else
        {
            SeparatorConfig separators = getSeparators();
            // init runs first so separators and the STX root are applied to a freshly prepared
            // tree; finish follows parse before the result is read.
            segmentTree.init();
            segmentTree.setSeparators(separators);
            segmentTree.setSegment(getSegment("STX"));
            segmentTree.parse(reader, s);
            segmentTree.finish();
            return segmentTree.getResult();
        }
    }

    private void configureSegment(String s, Segment segment)
    {
        segment.setName(s);
        segment.setTag(s);
        if("STX".equals(s))
        {
            // STX gets four composite fields, each with two components, followed by four simple
            // elements STX5 to STX8.
            segment.addComposite("STX1", false);
            SegmentField stx1Field = segment.getField(0);
            stx1Field.addComponent(1, 0, -1, false);
            stx1Field.addComponent(3, 1, 1, false);
            segment.addComposite("STX2", false);
            SegmentField stx2Field = segment.getField(1);
            stx2Field.addComponent(3, 0, -1, true);
            stx2Field.addComponent(3, 0, -1, true);
            segment.addComposite("STX3", false);
            SegmentField stx3Field = segment.getField(2);
            stx3Field.addComponent(3, 0, -1, false);
            stx3Field.addComponent(3, 0, -1, true);
            segment.addComposite("STX4", false);
            SegmentField stx4Field = segment.getField(3);
            stx4Field.addComponent(5, 6, 6, false);
            stx4Field.addComponent(6, 6, 6, true);
            segment.addElement("STX5", 3, 0, -1, false);
            segment.addElement("STX6", 3, 0, -1, true);
            segment.addElement("STX7", 3, 0, -1, true);
            segment.addElement("STX8", 3, 1, 1, true);
        } else
        if(!SegmentUtils.equalsIgnoreCase(s, "BAT") && !SegmentUtils.equalsIgnoreCase(s, "EOB") && SegmentUtils.equalsIgnoreCase(s, "END"))
        {
            segment.addDataElement("END1", 4, 1, 5);
        }
    }

    private SegmentTree segmentTree = new SegmentTree();
    private Segment stxSegment = new Segment();
    private Segment batSegment = new Segment();
    private Segment eobSegment = new Segment();
    private Segment endSegment = new Segment();
}
