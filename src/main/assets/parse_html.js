// Called by App.runJs with (UtilJS, page markup) on a YouTube results page. Returns a
// java.util.ArrayList of ResultYoutubeV3.Search, one per video that has a duration.
function parseHTML(util, html) {
    html = String(html);
    var list = util.newList();
    var start = html.indexOf('ytInitialData = ');
    if (start < 0) {
        return list;
    }
    start = html.indexOf('{', start);
    collect(JSON.parse(html.substring(start, html.indexOf(';</script>', start))), util, list);
    return list;
}

function collect(node, util, list) {
    if (node === null || typeof node !== 'object') {
        return;
    }
    var v = node.videoRenderer;
    // live streams have no lengthText
    if (v && v.videoId && v.lengthText) {
        var thumb = 'https://i.ytimg.com/vi/' + v.videoId;
        list.add(util.newSearch(v.videoId, text(v.title), text(v.lengthText), thumb + '/mqdefault.jpg', thumb + '/hqdefault.jpg'));
    }
    for (var k in node) {
        collect(node[k], util, list);
    }
}

function text(t) {
    if (!t) {
        return '';
    }
    if (t.simpleText) {
        return t.simpleText;
    }
    var s = '';
    for (var i = 0; t.runs && i < t.runs.length; i++) {
        s += t.runs[i].text;
    }
    return s;
}
