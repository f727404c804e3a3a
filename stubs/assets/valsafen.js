/*
 * Stands in for the web player library and its Android glue that the WebView page loads (the real
 * ones can't be had): the globals `player`, `valsafenSdkUtils`, `AndroidSdkSerializer` and
 * `valsafenEventProcessors` that the SDK's script strings use. The player keeps its state (source,
 * time, volume, rate, tracks ...) and raises its events; it decodes no media. A source whose src is a
 * data: URL of an HLS master playlist gets one video track with a quality per variant stream, and
 * one metadata text track of type daterange with a cue per #EXT-X-DATERANGE tag of that playlist.
 * Events reach the Java side through the interfaces the SDK adds to the WebView:
 *   valsafenJavaEvents.handleEvent(jsRef, type, json)           events of the player, tracks, lists, cues
 *   valsafenJavaTextTracks.handleAddTextTrackEvent(json)        text tracks added, once
 *                                                                valsafenEventProcessors.attachAddTextTrackProcessor() ran;
 *                                                                its result's handleAddCueEvent(json) gets the track's cues added
 * Served to the stand-in browser engine (ShadowRhinoWebView) from the class path as asset valsafen.js.
 */
(function (global) {
    'use strict';

    function now() { return Date.now(); }

    function forward(ref, type, payload) {
        if (typeof valsafenJavaEvents !== 'undefined') {
            payload.date = now();
            valsafenJavaEvents.handleEvent(ref, type, JSON.stringify(payload));
        }
    }

    /** Listeners per type, plus an optional hook that forwards each event to Java. */
    function Target(ref) {
        this.ref = ref;
        this._listeners = {};
    }
    Target.prototype.addEventListener = function (type, fn) {
        (this._listeners[type] = this._listeners[type] || []).push(fn);
    };
    Target.prototype.removeEventListener = function (type, fn) {
        var l = this._listeners[type] || [];
        var i = l.indexOf(fn);
        if (i >= 0) l.splice(i, 1);
    };
    Target.prototype.dispatch = function (type, event, payload) {
        event = event || {};
        event.type = type;
        event.target = this;
        (this._listeners[type] || []).slice().forEach(function (fn) { fn(event); });
        if (payload && this.forwarded) forward(this.javaRef(), type, payload);
    };
    /** The reference the Java side knows this object by. */
    Target.prototype.javaRef = function () { return this.ref; };

    function TimeRanges(ranges) {
        this.length = ranges.length;
        this.start = function (i) { return ranges[i][0]; };
        this.end = function (i) { return ranges[i][1]; };
    }

    /** Adds [start, end] to a sorted list of ranges, merging overlaps. */
    function addRange(ranges, start, end) {
        ranges.push([start, end]);
        ranges.sort(function (a, b) { return a[0] - b[0]; });
        var merged = [];
        ranges.forEach(function (r) {
            var last = merged[merged.length - 1];
            if (last && r[0] <= last[1]) last[1] = Math.max(last[1], r[1]);
            else merged.push([r[0], r[1]]);
        });
        return merged;
    }

    // ---- tracks -------------------------------------------------------------------------------

    function TrackList(ref) {
        Target.call(this, ref);
        this.length = 0;
        this.forwarded = true;
    }
    TrackList.prototype = Object.create(Target.prototype);
    TrackList.prototype.add = function (track) {
        track.ref = this.ref + '[' + this.length + ']';
        this[this.length++] = track;
        var list = this;
        // queued like a browser's addtrack task, so cues added right after creation come along
        setTimeout(function () { list.dispatch('addtrack', {track: track}, list.addPayload(track)); }, 0);
        return track;
    };
    TrackList.prototype.addPayload = function (track) {
        return {ref: track.ref, track: track.toJSON()};
    };
    TrackList.prototype.getTrackById = function (id) {
        for (var i = 0; i < this.length; i++) if (this[i].id === id) return this[i];
        return null;
    };

    var nextUid = 1;

    function Cue(startTime, endTime, text) {
        Target.call(this, null);
        this.id = '';
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.forwarded = true;
    }
    Cue.prototype = Object.create(Target.prototype);
    Cue.prototype.toJSON = function () {
        return {id: this.id, startTime: this.startTime, endTime: this.endTime, content: {text: this.text}};
    };
    Cue.prototype.refObject = function () { return {ref: this.ref}; };
    // the Java side knows a cue by the JSON text of its entry in the track's cue list
    Cue.prototype.javaRef = function () { return JSON.stringify(this.refObject()); };

    function TextTrack(kind, label, language, type) {
        Target.call(this, null);
        this.kind = kind;
        this.label = label || '';
        this.language = language || '';
        this.id = String(nextUid);
        this.uid = nextUid++;
        this.type = type || '';
        this.inBandMetadataTrackDispatchType = '';
        this.readyState = 2;
        this._mode = 'disabled';
        this.cues = [];
        this.activeCues = [];
        this.forwarded = true;
    }
    TextTrack.prototype = Object.create(Target.prototype);
    Object.defineProperty(TextTrack.prototype, 'mode', {
        get: function () { return this._mode; },
        set: function (mode) {
            if (mode === this._mode) return;
            this._mode = mode;
            this.dispatch('change', {}, {track: this.toJSON()});
            player.textTracks.dispatch('change', {track: this}, {uid: this.uid});
        }
    });
    TextTrack.prototype.addCue = function (cue) {
        cue.ref = this.ref + '.cues[' + this.cues.length + ']';
        if (!cue.id) cue.id = String(this.cues.length);
        this.cues.push(cue);
        this.dispatch('addcue', {cue: cue}, null);
        if (this._java) this._java.handleAddCueEvent(JSON.stringify({date: now(), id: cue.refObject(), cue: cue.toJSON()}));
    };
    /** Makes the cues at `time` active, raising enter/exit on the cues and the track. */
    TextTrack.prototype.updateActiveCues = function (time) {
        var track = this;
        var active = this.mode === 'disabled' ? [] : this.cues.filter(function (c) {
            return c.startTime <= time && time < c.endTime;
        });
        var exited = this.activeCues.filter(function (c) { return active.indexOf(c) < 0; });
        var entered = active.filter(function (c) { return track.activeCues.indexOf(c) < 0; });
        this.activeCues = active;
        exited.forEach(function (c) {
            c.dispatch('exit', {}, {});
            track.dispatch('exitcue', {cue: c}, {id: c.refObject(), cue: c.toJSON()});
        });
        entered.forEach(function (c) {
            c.dispatch('enter', {}, {});
            track.dispatch('entercue', {cue: c}, {id: c.refObject(), cue: c.toJSON()});
        });
        if (exited.length || entered.length) this.dispatch('cuechange', {}, {track: this.toJSON()});
    };
    TextTrack.prototype.toJSON = function () {
        return {
            id: this.id, uid: this.uid, kind: this.kind, label: this.label, language: this.language,
            type: this.type, mode: this.mode, readyState: this.readyState,
            inBandMetadataTrackDispatchType: this.inBandMetadataTrackDispatchType,
            cues: this.cues.map(function (c) { return c.toJSON(); }),
            activeCues: this.activeCues.map(function (c) { return c.toJSON(); })
        };
    };

    function MediaTrack(kind, qualities) {
        Target.call(this, null);
        this.id = String(nextUid);
        this.uid = nextUid++;
        this.kind = kind;
        this.label = '';
        this.language = '';
        this.enabled = true;
        this.qualities = qualities;
        this.activeQuality = qualities.length ? qualities[0] : null;
        this._targetQuality = [];
        this.forwarded = true;
    }
    MediaTrack.prototype = Object.create(Target.prototype);
    Object.defineProperty(MediaTrack.prototype, 'targetQuality', {
        get: function () { return this._targetQuality; },
        set: function (q) {
            this._targetQuality = q === undefined || q === null ? [] : [].concat(q);
            this.dispatch('targetqualitychanged', {qualities: this._targetQuality}, {qualities: this._targetQuality});
            // the stand-in switches at once to the first target quality
            if (this._targetQuality.length && this._targetQuality[0] !== this.activeQuality) {
                this.activeQuality = this._targetQuality[0];
                this.dispatch('activequalitychanged', {quality: this.activeQuality}, {quality: this.activeQuality});
            }
        }
    });
    MediaTrack.prototype.toJSON = function () {
        return {
            id: this.id, uid: this.uid, kind: this.kind, label: this.label, language: this.language,
            enabled: this.enabled, activeQuality: this.activeQuality, qualities: this.qualities,
            targetQuality: this._targetQuality
        };
    };

    /** The attributes of a playlist tag, by name; a quoted string keeps its quotes when `quoted`. */
    function attributeList(text, quoted) {
        var attrs = {};
        text.replace(/([A-Z0-9-]+)=("[^"]*"|[^,]*)/g, function (all, k, v) { attrs[k] = quoted ? v : v.replace(/^"|"$/g, ''); });
        return attrs;
    }

    /** One quality per #EXT-X-STREAM-INF of an HLS master playlist. */
    function parseMasterPlaylist(text) {
        var qualities = [];
        text.split(/\r?\n/).forEach(function (line) {
            var m = /^#EXT-X-STREAM-INF:(.*)$/.exec(line);
            if (!m) return;
            var attrs = attributeList(m[1], false);
            var res = (attrs.RESOLUTION || 'x').split('x');
            qualities.push({
                id: qualities.length, name: attrs.RESOLUTION ? res[1] + 'p' : '',
                bandwidth: Number(attrs.BANDWIDTH || 0), codecs: attrs.CODECS || '',
                width: Number(res[0] || 0), height: Number(res[1] || 0), frameRate: Number(attrs['FRAME-RATE'] || NaN)
            });
        });
        return qualities;
    }

    /** Hexadecimal bytes of a tag (0x...) as Base64, the way the SDK takes binary members. */
    function hexToBase64(hex) {
        var digits = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
        var bytes = (hex.replace(/^0x/i, '').match(/[0-9a-f]{2}/gi) || []).map(function (b) { return parseInt(b, 16); });
        var out = '';
        for (var i = 0; i < bytes.length; i += 3) {
            var n = (bytes[i] << 16) | ((bytes[i + 1] || 0) << 8) | (bytes[i + 2] || 0);
            out += digits[n >> 18 & 63] + digits[n >> 12 & 63]
                + (i + 1 < bytes.length ? digits[n >> 6 & 63] : '=') + (i + 2 < bytes.length ? digits[n & 63] : '=');
        }
        return out;
    }

    /**
     * One cue per #EXT-X-DATERANGE tag, timed in seconds from the playlist's #EXT-X-PROGRAM-DATE-TIME and
     * serialized with the members that the SDK's date-range cues read.
     */
    function parseDateRanges(text) {
        var programDateTime = NaN;
        var cues = [];
        text.split(/\r?\n/).forEach(function (line) {
            var pdt = /^#EXT-X-PROGRAM-DATE-TIME:(.*)$/.exec(line);
            if (pdt) programDateTime = Date.parse(pdt[1]);
            var m = /^#EXT-X-DATERANGE:(.*)$/.exec(line);
            if (!m) return;
            var raw = attributeList(m[1], true);
            var attrs = attributeList(m[1], false);
            var number = function (name) { return name in attrs ? Number(attrs[name]) : undefined; };
            var hex = function (name) { return name in attrs ? hexToBase64(attrs[name]) : undefined; };
            var start = (Date.parse(attrs['START-DATE']) - programDateTime) / 1000;
            var end = 'END-DATE' in attrs ? (Date.parse(attrs['END-DATE']) - programDateTime) / 1000
                : 'DURATION' in attrs ? start + Number(attrs.DURATION) : Infinity;
            var customAttributes = {};
            Object.keys(raw).filter(function (name) { return /^X-/.test(name); }).forEach(function (name) {
                var value = raw[name];
                customAttributes[name] = /^"/.test(value) ? {type: 'daterange-ca-type_string', value: attrs[name]}
                    : /^0x/i.test(value) ? {type: 'daterange-ca-type_arraybuffer', value: hexToBase64(value)}
                    : {type: 'daterange-ca-type_number', value: Number(value)};
            });
            var cue = new Cue(start, end, '');
            cue.id = attrs.ID;
            cue.toJSON = function () {
                return {
                    id: cue.id, startTime: cue.startTime, endTime: cue.endTime, content: {},
                    startDate: attrs['START-DATE'], endDate: attrs['END-DATE'], 'class': attrs.CLASS,
                    duration: number('DURATION'), plannedDuration: number('PLANNED-DURATION'),
                    endOnNext: attrs['END-ON-NEXT'] === 'YES', scte35Cmd: hex('SCTE35-CMD'), scte35In: hex('SCTE35-IN'),
                    scte35Out: hex('SCTE35-OUT'), customAttributes: customAttributes
                };
            };
            cues.push(cue);
        });
        return cues;
    }

    // ---- the player ---------------------------------------------------------------------------

    var state = {
        source: null, src: '', currentTime: 0, duration: NaN, paused: true, ended: false, seeking: false,
        volume: 1, muted: false, playbackRate: 1, autoplay: false, preload: 'none', readyState: 0,
        videoWidth: 0, videoHeight: 0, error: null, buffered: [], played: [], programDateTime: null,
        destroyed: false
    };
    // how far ahead of the playhead the stand-in pretends to have loaded, in seconds
    var FORWARD_BUFFER = 10;

    var player = new Target('player');
    player.forwarded = true;
    player.textTracks = new TrackList('player.textTracks');
    player.videoTracks = new TrackList('player.videoTracks');
    player.audioTracks = new TrackList('player.audioTracks');
    player.metrics = {
        bufferedSegments: {amountOfBufferedAudioSegments: 0, amountOfBufferedVideoSegments: 0},
        corruptedVideoFrames: 0, currentBandwidthEstimate: 0, droppedVideoFrames: 0, totalBytesLoaded: 0
    };

    function snapshot() {
        return {
            currentTime: state.currentTime, duration: state.duration, paused: state.paused, ended: state.ended,
            seeking: state.seeking, volume: state.volume, muted: state.muted, playbackRate: state.playbackRate,
            readyState: state.readyState, videoWidth: state.videoWidth, videoHeight: state.videoHeight,
            error: state.error, src: state.src
        };
    }

    function raise(type) {
        player.dispatch(type, {}, snapshot());
    }

    function setReadyState(readyState) {
        if (state.readyState !== readyState) {
            state.readyState = readyState;
            raise('readystatechange');
        }
    }

    function buffer() {
        if (state.src) {
            state.buffered = addRange(state.buffered, state.currentTime, state.currentTime + FORWARD_BUFFER);
            setReadyState(4);
        }
    }

    function property(name, set) {
        Object.defineProperty(player, name, {
            get: function () { return state[name]; },
            set: set || function (v) { state[name] = v; },
            enumerable: true
        });
    }

    ['source', 'duration', 'paused', 'ended', 'seeking', 'readyState', 'videoWidth', 'videoHeight', 'error']
        .forEach(function (name) { property(name, function () {}); });
    property('src', function (src) {
        loadSource({sources: [{src: src}]});
    });
    property('autoplay');
    property('preload');
    property('currentTime', function (time) {
        time = Number(time);
        if (isNaN(time)) return;
        state.seeking = true;
        raise('seeking');
        state.currentTime = time;
        state.ended = false;
        buffer();
        player.textTracks && updateCues();
        state.seeking = false;
        raise('seeked');
        raise('timeupdate');
    });
    property('volume', function (volume) {
        volume = Number(volume);
        if (volume < 0 || volume > 1) throw new RangeError('The volume provided is outside the range [0, 1].');
        if (volume !== state.volume) { state.volume = volume; raise('volumechange'); }
    });
    property('muted', function (muted) {
        muted = !!muted;
        if (muted !== state.muted) { state.muted = muted; raise('volumechange'); }
    });
    property('playbackRate', function (rate) {
        rate = Number(rate);
        if (rate !== state.playbackRate) { state.playbackRate = rate; raise('ratechange'); }
    });
    Object.defineProperty(player, 'buffered', {get: function () { return new TimeRanges(state.buffered); }});
    Object.defineProperty(player, 'played', {get: function () { return new TimeRanges(state.played); }});
    Object.defineProperty(player, 'seekable', {
        get: function () { return new TimeRanges(isFinite(state.duration) ? [[0, state.duration]] : []); }
    });
    Object.defineProperty(player, 'currentProgramDateTime', {
        get: function () {
            return state.programDateTime === null ? null : new Date(state.programDateTime + state.currentTime * 1000);
        },
        set: function (date) {
            if (state.programDateTime !== null && date) player.currentTime = (date.getTime() - state.programDateTime) / 1000;
        }
    });

    function updateCues() {
        for (var i = 0; i < player.textTracks.length; i++) player.textTracks[i].updateActiveCues(state.currentTime);
    }

    function loadSource(source) {
        state.source = source;
        var first = source && source.sources && source.sources.length ? source.sources[0] : null;
        state.src = first ? first.src : '';
        state.currentTime = 0;
        state.buffered = [];
        state.played = [];
        state.ended = false;
        state.paused = true;
        state.readyState = 0;
        raise('sourcechange');
        if (!state.src) return;
        raise('emptied');
        raise('loadstart');
        var data = /^data:[^,]*,([\s\S]*)$/.exec(state.src);
        var playlist = data ? decodeURIComponent(data[1]) : '';
        var qualities = parseMasterPlaylist(playlist);
        if (qualities.length) {
            state.videoWidth = qualities[0].width;
            state.videoHeight = qualities[0].height;
            player.videoTracks.add(new MediaTrack('main', qualities));
            raise('resize');
        }
        var dateRanges = parseDateRanges(playlist);
        if (dateRanges.length) {
            var dateRangeTrack = player.textTracks.add(new TextTrack('metadata', '', '', 'daterange'));
            dateRangeTrack._mode = 'hidden';
            dateRanges.forEach(function (cue) { dateRangeTrack.addCue(cue); });
        }
        setReadyState(1);
        raise('loadedmetadata');
        buffer();
        raise('loadeddata');
        raise('canplay');
        raise('canplaythrough');
        if (state.autoplay) player.play();
    }

    player.play = function () {
        if (!state.paused) return;
        state.paused = false;
        raise('play');
        if (state.src) {
            state.played = addRange(state.played, state.currentTime, state.currentTime);
            buffer();
            raise('playing');
        } else {
            raise('waiting');
        }
    };
    player.pause = function () {
        if (state.paused) return;
        state.paused = true;
        raise('pause');
    };
    player.stop = function () {
        player.pause();
        loadSource(null);
    };
    player.destroy = function () {
        state.destroyed = true;
        player.pause();
        player._listeners = {};
        player.forwarded = false;
    };
    player.addTextTrack = function (kind, label, language) {
        return player.textTracks.add(new TextTrack(kind, label, language, ''));
    };

    // text tracks go to Java through valsafenJavaTextTracks, not as a list event
    player.textTracks.addPayload = function (track) {
        return null;
    };

    global.player = player;
    global.VTTCue = Cue;

    global.valsafenSdkUtils = {
        setSource: function (source) {
            loadSource(source);
        },
        setTargetQuality: function (track, ids) {
            track.targetQuality = track.qualities.filter(function (q) { return ids.indexOf(q.id) >= 0; });
        }
    };

    global.AndroidSdkSerializer = {
        timeRangesToArray: function (ranges) {
            var result = [];
            for (var i = 0; i < ranges.length; i++) result.push([ranges.start(i), ranges.end(i)]);
            return result;
        }
    };

    function textTrackAdded(track) {
        if (track._java) return;
        var mappings = track.cues.map(function (c) { return c.refObject(); });
        track._java = valsafenJavaTextTracks.handleAddTextTrackEvent(JSON.stringify(
            {date: now(), ref: track.ref, track: track.toJSON(), cueObjectRefIdMappings: mappings}));
    }

    global.valsafenEventProcessors = {
        attachAddTextTrackProcessor: function () {
            for (var i = 0; i < player.textTracks.length; i++) textTrackAdded(player.textTracks[i]);
            player.textTracks.addEventListener('addtrack', function (e) { textTrackAdded(e.track); });
        }
    };
})(this);
