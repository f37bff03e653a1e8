/*
 * Step for HowToPlay.navigate: NEXT adds one to the page and PREVIOUS takes one away.
 */
package jp.co.telladex.prankhouse;

enum PageDirection {
	NEXT,
	PREVIOUS;
}
