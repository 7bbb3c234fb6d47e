/*
 * Checks the SAX feed parsers. Each reads its item's fields from the <Dato> elements in its own
 * fixed order and turns Italian-formatted numbers into doubles, with unreadable values becoming 0.
 * News items get their image URL from the feed's content path. Messages are sent through a Parcel
 * and back, so the checks cover the Parcelable code too. A broken document keeps the items parsed
 * before the error and throws.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class FeedParsersTest extends AppTestBase {

	/**
	 * Prepends an XML declaration and encodes the body as UTF-8 to match it.
	 */
	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each value becomes one <Dato>, in the order given, which is the order the parsers map to
	 * fields.
	 */
	private static String datos(String... values) {
		StringBuilder out = new StringBuilder();
		for (String value : values)
			out.append("<Dato>").append(value).append("</Dato>");
		return out.toString();
	}

	/**
	 * Writes the message to a Parcel and reads it back through its static CREATOR, found by
	 * reflection, so any field the parcel code drops fails the assertions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Parcelable> T roundTrip(T message) throws Exception {
		Parcel parcel = Parcel.obtain();
		message.writeToParcel(parcel, 0);
		// Reading starts where writing ended unless the position is rewound to 0.
		parcel.setDataPosition(0);
		Parcelable.Creator<T> creator = (Parcelable.Creator<T>) message.getClass().getField("CREATOR").get(null);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void quotesFillTheirElevenFieldsInOrderFromItalianNumbers() throws Exception {
		ArrayList<QuotazioniMessage> quotes = new ArrayList<QuotazioniMessage>();
		// Eleven values map to the eleven fields and the twelfth, "extra", is ignored. The second
		// quote has one Dato and no Codice, and still parses.
		new QuotazioniSaxFeedParser(xml("<Quotazioni><Quotazione><Codice>A2A</Codice><CodiceStrumento>d2ae</CodiceStrumento>"
				+ datos("A2A ORD ..", " -", "1.234,56", "-0,5", " 09:10 ", "1.000", "1,2", "n.d.", "3", "4,5", " IT01 ", "extra")
				+ "</Quotazione><Quotazione>" + datos("SECONDA") + "</Quotazione></Quotazioni>")).parse(quotes);
		QuotazioniMessage q = roundTrip(quotes.get(0));
		assertEquals("A2A", q.getCodice());
		assertEquals("d2ae", q.getCodiceStrumento());
		// "A2A ORD .." loses its trailing dots and space.
		assertEquals("A2A ORD", q.getDescrizione());
		assertEquals(" -", q.getTrend());
		// "1.234,56" reads dots as thousands separators and the comma as the decimal point:
		// 1234.56.
		assertEquals(1234.56, q.getUltimoPrezzo(), 0);
		assertEquals(-0.5, q.getVariazionePercentuale(), 0);
		// The time is trimmed, while the trend " -" above and the ISIN " IT01 " below keep their
		// spaces.
		assertEquals("09:10", q.getOraUltimoPrezzo());
		assertEquals(1000, q.getVolumeProgr(), 0);
		assertEquals(1.2, q.getMiglioreDenaro(), 0);
		// "n.d." is not a number, so the field stays 0.
		assertEquals(0, q.getMiglioreLettera(), 0);
		assertEquals(3, q.getPrezzoRiferimento(), 0);
		assertEquals(4.5, q.getApertura(), 0);
		assertEquals(" IT01 ", q.getCodiceISIN());
		assertEquals("SECONDA", quotes.get(1).getDescrizione());
	}

	@Test
	public void topBestWorstAndRatesReadTheirOwnFieldOrder() throws Exception {
		ArrayList<QuotazioniTopMessage> top = new ArrayList<QuotazioniTopMessage>();
		new QuotazioniTopSaxFeedParser(xml("<Quotazioni><Quotazione><Codice>0007</Codice><CodiceStrumento>d2ad</CodiceStrumento>"
				+ datos("FTSE MIB .", "34.567,8", "x", " 17:40 ") + "</Quotazione></Quotazioni>")).parse(top);
		assertEquals("0007", top.get(0).getCodice());
		// "FTSE MIB ." loses its trailing dot; the unreadable "x" that follows gives a change of
		// 0.
		assertEquals("FTSE MIB", top.get(0).getDescrizione());
		assertEquals(34567.8, top.get(0).getValoreIndice(), 0);
		assertEquals(0, top.get(0).getVariazionePercentuale(), 0);
		assertEquals("17:40", top.get(0).getUltimoAggiornamento());

		ArrayList<MiglioriPeggioriMessage> best = new ArrayList<MiglioriPeggioriMessage>();
		new MiglioriPeggioriSaxFeedParser(xml("<Quotazioni><Quotazione><Codice>ENI</Codice><Delay>15</Delay><Source>MTA</Source>"
				+ datos("ENI", "14,5", "+1,25", "17:35") + "</Quotazione></Quotazioni>")).parse(best);
		MiglioriPeggioriMessage b = roundTrip(best.get(0));
		// Codice, Delay and Source come from their own elements. Description and time come from
		// the Dato list.
		assertEquals("ENI|15|MTA|ENI|17:35", b.Codice + "|" + b.Delay + "|" + b.Source + "|" + b.Descrizione + "|" + b.OraUltimoPrezzo);
		assertEquals(14.5, b.UltimoPrezzo, 0);
		assertEquals(1.25, b.VariazionePercentuale, 0);

		ArrayList<CambiMessage> rates = new ArrayList<CambiMessage>();
		new CambiSaxFeedParser(xml("<Quotazioni><Quotazione><Codice>EURUSD</Codice><CodiceStrumento>d2cf</CodiceStrumento>"
				+ datos("MF Forex EUR/USD", "MF", "17:45", "1,0850", "1,0852", "1,08", "1,09", "1,0810", "1,1", "1,2", "bad")
				+ "</Quotazione></Quotazioni>")).parse(rates);
		CambiMessage c = roundTrip(rates.get(0));
		// "MF Forex EUR/USD" keeps only "EUR/USD" as its description.
		assertEquals("EURUSD|d2cf|EUR/USD|MF|17:45", c.Codice + "|" + c.CodiceStrumento + "|" + c.Descrizione + "|" + c.Fonte + "|" + c.OraUltimoAgg);
		assertEquals(1.0850, c.Denaro, 0);
		assertEquals(1.0852, c.Lettera, 0);
		assertEquals(1.08, c.Minimo, 0);
		assertEquals(1.09, c.Massimo, 0);
		assertEquals(1.0810, c.Chiusura, 0);
		assertEquals(1.1, c.Fixing, 0);
		assertEquals(1.2, c.PreviousFixing, 0);
		// The last value, "bad", leaves FixingChange at 0.
		assertEquals(0, c.FixingChange, 0);
	}

	@Test
	public void newsTakeTheirFirstImageUnderTheFeedsContentPath() throws Exception {
		String item = "<New><Id_news> 7 </Id_news><Agenzia>ANSA</Agenzia><Editore>MF</Editore><Oggetto> Titolo </Oggetto>"
				+ "<Titolo_Breve>T</Titolo_Breve><Sommario>S</Sommario><Occhiello>O</Occhiello><Data>D</Data><Tipo>N</Tipo>"
				+ "<Testo><![CDATA[<p>x</p>]]></Testo><Autore>A</Autore><Immagini><Immagine> p.jpg </Immagine><Immagine>q.jpg</Immagine></Immagini></New>";
		ArrayList<NewsMessage> news = new ArrayList<NewsMessage>();
		// The feed URL is cut at "/content/". Then come "upload/img/", the agency, the trimmed id
		// and the first image, trimmed, so " p.jpg " becomes p.jpg.
		new NewsSaxFeedParser(xml("<News>" + item + item + "</News>"), "http://h/content/feeds/f.xml").parse(news);
		assertEquals(2, news.size());
		NewsMessage n = roundTrip(news.get(0));
		assertEquals("http://h/content/upload/img/ANSA/7/p.jpg", n.Immagine);
		// Id and subject are trimmed, and the CDATA text is kept as raw HTML.
		assertEquals("7|ANSA|MF|Titolo|T|S|O|D|N|<p>x</p>|A", n.Id_news + "|" + n.Agenzia + "|" + n.Editore + "|" + n.Oggetto + "|"
				+ n.Titolo_Breve + "|" + n.Sommario + "|" + n.Occhiello + "|" + n.Data + "|" + n.Tipo + "|" + n.Testo + "|" + n.Autore);

		news.clear();
		new NewsSaxFeedParser(xml("<News>" + item + "</News>"), "http://h/feeds/f.xml").parse(news);
		// A feed URL without "/content/" gives an empty image.
		assertEquals("", news.get(0).Immagine);
	}

	@Test
	public void aBrokenFeedKeepsTheItemsBeforeTheErrorAndThrows() {
		ArrayList<QuotazioniMessage> quotes = new ArrayList<QuotazioniMessage>();
		try {
			// The stream ends inside an open <Dato>, so the SAX parse fails after the first quote.
			new QuotazioniSaxFeedParser(xml("<Quotazioni><Quotazione>" + datos("PRIMA") + "</Quotazione><Quotazione><Dato>")).parse(quotes);
			fail();
		} catch (RuntimeException e) {
			// The parser wraps the SAXException in a RuntimeException.
			assertTrue(e.getCause() instanceof org.xml.sax.SAXException);
		}
		assertEquals(1, quotes.size());
	}
}
