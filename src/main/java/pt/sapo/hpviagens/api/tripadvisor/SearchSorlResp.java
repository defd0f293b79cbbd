/*
 * One page of SearchItemSorl entries with its paging counters. In ApiTest, a response of this
 * shape to page_size=2&page=1 has totalResults 5 and two items. So totalResults counts every
 * match, not only the items on the page. Each counter is 0 when the JSON leaves it out.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;

/**
 * One page of the article search.
 */
public class SearchSorlResp {

	private int totalResults;
	private int startIndex;
	private int itemsPerPage;
	private List<SearchItemSorl> items;

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public List<SearchItemSorl> getItems() {
		return items;
	}

	public void setItems(List<SearchItemSorl> items) {
		this.items = items;
	}
}
