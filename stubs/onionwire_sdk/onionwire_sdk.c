/*
 * Stand-in for the native onionwire core (libonionwire_sdk.so) that the uniffi Kotlin bindings in
 * src/main/java/uniffi/onionwire_sdk load through JNA. The real core (identity, store, onion service,
 * wallet control) is not to be had; this library does that work itself, small and in-process, behind
 * the C functions those bindings declare (UniffiLib.kt, IntegrityCheckingUniffiLib.kt).
 *
 *  - State lives in <home>/onionwire-standin.db (the uniffi big-endian encoding, rewritten whole on
 *    every change); the passphrase is kept as a salted hash.
 *  - The "onion network" is the table of wires open in this process: a wire is reachable while it
 *    is published (from openWire until shutdown) and has the sender as a friend.
 *  - Wallets are a seed (25 words from the list below) with keys and address derived from it; the
 *    wallet-rpc child is a real child process (posix_spawn), the in-process node a state machine.
 *  - Every call does its work at once; futures are born ready. One mutex guards all state.
 *
 * Build: gcc -shared -fPIC -O1 -o <out>/libonionwire_sdk.so <the .c files here> -lpthread
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define STORE_FILE "onionwire-standin.db"
#define MAX_ATTEMPTS 8   /* outboxMaxAttempts() */
#define RETRY_SECS 30    /* a queued row's next attempt is this far ahead */
#define VERSION "onionwire-sdk stand-in 0.1"

/* ---- ABI types, as the bindings' JNA structures lay them out ---- */
typedef struct { uint64_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*Callback)(uint64_t data, int8_t poll_result);

/* ---- byte buffers: writer and reader, big-endian as the FfiConverters ---- */
typedef struct { uint8_t *p; size_t n, cap; } Buf;
typedef struct { const uint8_t *p; size_t n, i; int bad; } Rd;

static void put(Buf *b, const void *d, size_t k) {
    if (b->n + k + 1 > b->cap) { b->cap = (b->n + k + 1) * 2; b->p = realloc(b->p, b->cap); }
    if (k) memcpy(b->p + b->n, d, k);
    b->n += k;
}
static void put_be(Buf *b, uint64_t v, int k) {
    uint8_t t[8];
    for (int i = 0; i < k; i++) t[i] = (uint8_t)(v >> (8 * (k - 1 - i)));
    put(b, t, k);
}
static void put_s(Buf *b, const char *s) { s = s ? s : ""; put_be(b, strlen(s), 4); put(b, s, strlen(s)); }
static void put_os(Buf *b, const char *s) { put_be(b, s != NULL, 1); if (s) put_s(b, s); }
static void put_raw(Buf *b, const char *s) { put(b, s, strlen(s)); }

static const uint8_t *get(Rd *r, size_t k) {
    if (r->bad || r->n - r->i < k) { r->bad = 1; return NULL; }
    r->i += k;
    return r->p + r->i - k;
}
static uint64_t get_be(Rd *r, int k) {
    const uint8_t *q = get(r, k);
    uint64_t v = 0;
    for (int i = 0; q && i < k; i++) v = v << 8 | q[i];
    return v;
}
static char *get_s(Rd *r) {
    int32_t k = (int32_t)get_be(r, 4);
    const uint8_t *q = k >= 0 ? get(r, (size_t)k) : NULL;
    if (!q) { r->bad = 1; k = 0; }
    char *s = malloc((size_t)k + 1);
    if (k) memcpy(s, q, (size_t)k);
    s[k] = 0;
    return s;
}
static char *get_os(Rd *r) { return get_be(r, 1) ? get_s(r) : NULL; }

/* One visitor both saves and loads a record: io->w set = write, else read from io->r. */
typedef struct { Buf *w; Rd *r; } IO;
static void io_s(IO *io, char **s) { if (io->w) put_s(io->w, *s); else *s = get_s(io->r); }
static void io_os(IO *io, char **s) { if (io->w) put_os(io->w, *s); else *s = get_os(io->r); }
static void io_int(IO *io, int64_t *v, int k) {
    if (io->w) { put_be(io->w, (uint64_t)*v, k); return; }
    uint64_t x = get_be(io->r, k);
    *v = k == 4 ? (int32_t)x : (int64_t)x;
}
static int io_n(IO *io, int n) {
    if (io->w) { put_be(io->w, (uint64_t)n, 4); return n; }
    int32_t k = (int32_t)get_be(io->r, 4);
    if (k < 0 || (size_t)k > io->r->n - io->r->i) { io->r->bad = 1; k = 0; }
    return k;
}
/* count of an array, allocating it when reading */
#define IO_ARR(io, a, cnt) ((cnt) = io_n(io, cnt), (io)->w ? 0 : ((a) = calloc((size_t)(cnt) + 1, sizeof *(a)), 0))
/* append one zeroed element to a realloc'd array */
#define PUSH(a, cnt) ((a) = realloc((a), ((size_t)(cnt) + 1) * sizeof *(a)), \
                      memset(&(a)[cnt], 0, sizeof *(a)), &(a)[(cnt)++])

/* ---- small helpers: strings, hashing, randomness, encodings ---- */
static char *sdup(const char *s) { return s ? strdup(s) : NULL; }
static char *strf(const char *fmt, ...) { /* a formatted, malloc'd string */
    va_list ap;
    char *s = NULL;
    va_start(ap, fmt);
    if (vasprintf(&s, fmt, ap) < 0) s = NULL;
    va_end(ap);
    return s;
}
static void setstr(char **d, const char *v) { char *c = sdup(v); free(*d); *d = c; }
static int blank(const char *s) { while (s && isspace((unsigned char)*s)) s++; return !s || !*s; }

static uint64_t mix(uint64_t x) { /* splitmix64 finaliser */
    x ^= x >> 30; x *= 0xbf58476d1ce4e5b9ULL; x ^= x >> 27; x *= 0x94d049bb133111ebULL; return x ^ (x >> 31);
}
static uint64_t h64(const void *d, size_t n, uint64_t seed) { /* FNV-1a, then mixed */
    const uint8_t *p = d;
    uint64_t h = 0xcbf29ce484222325ULL ^ mix(seed);
    for (size_t i = 0; i < n; i++) h = (h ^ p[i]) * 0x100000001b3ULL;
    return mix(h ^ n);
}
/* n bytes derived from (tag, data); out must not overlap data */
static void digest(uint8_t *out, size_t n, uint64_t tag, const void *d, size_t len) {
    for (size_t i = 0; i < n; i += 8) {
        uint64_t v = h64(d, len, tag * 0x9e3779b97f4a7c15ULL + i);
        memcpy(out + i, &v, n - i < 8 ? n - i : 8);
    }
}
enum { T_PUB = 1, T_FPR, T_ONION, T_INVITE, T_PASS, T_SEED, T_SPEND, T_VIEW, T_ADDR };

static void rnd(void *p, size_t n) {
    size_t k = 0;
    int fd = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
    while (fd >= 0 && k < n) { ssize_t r = read(fd, (uint8_t *)p + k, n - k); if (r <= 0) break; k += (size_t)r; }
    if (fd >= 0) close(fd);
    for (; k < n; k++) ((uint8_t *)p)[k] = (uint8_t)mix((uint64_t)time(NULL) ^ (uint64_t)getpid() << 20 ^ k);
}
static char *hexs(const uint8_t *d, size_t n) {
    char *s = malloc(2 * n + 1);
    for (size_t i = 0; i < n; i++) sprintf(s + 2 * i, "%02x", d[i]);
    s[2 * n] = 0;
    return s;
}
static char *rnd_hex(size_t n) { uint8_t b[64]; rnd(b, n); return hexs(b, n); }

static const char B32[] = "abcdefghijklmnopqrstuvwxyz234567";
static const char B58[] = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

/* a v3-style onion name: base32 of 32 key bytes + 2 check bytes + version 3 = 56 chars + ".onion" */
static char *new_onion(void) {
    uint8_t k[35];
    rnd(k, 32);
    uint64_t c = h64(k, 32, T_ONION);
    k[32] = (uint8_t)c; k[33] = (uint8_t)(c >> 8); k[34] = 3;
    char *s = malloc(64);
    unsigned acc = 0; int bits = 0, j = 0;
    for (int i = 0; i < 35; i++) {
        acc = acc << 8 | k[i]; bits += 8;
        while (bits >= 5) { s[j++] = B32[(acc >> (bits - 5)) & 31]; bits -= 5; }
    }
    strcpy(s + j, ".onion");
    return s;
}
/* fingerprint of a pubkey: 20 hex digits in groups of 4, e.g. "1A2B 3C4D 5E6F 7081 92A3" */
static char *fingerprint(const char *pk) {
    uint8_t d[10];
    digest(d, 10, T_FPR, pk, strlen(pk));
    char *s = malloc(25);
    for (int i = 0; i < 10; i++) sprintf(s + 5 * (i / 2) + 2 * (i % 2), "%02X%s", d[i], i % 2 && i < 9 ? " " : "");
    return s;
}
static char *pw_hash(const char *salt, const char *pass) {
    char *in = strf("%s:%s", salt, pass);
    uint8_t h[32];
    digest(h, 32, T_PASS, in, strlen(in));
    free(in);
    return hexs(h, 32);
}
/* Invite text: "ow1:<pubkey hex 64>:<onion>:<check 8 hex>" */
static void invite_check(char out[9], const char *pk, const char *onion) {
    snprintf(out, 9, "%08x", (uint32_t)h64(onion, strlen(onion), h64(pk, strlen(pk), T_INVITE)));
}
static const char *parse_invite(const char *in, char pk[65], char onion[63]) {
    while (isspace((unsigned char)*in)) in++;
    size_t n = strlen(in);
    while (n && isspace((unsigned char)in[n - 1])) n--;
    if (n != 140 || strncmp(in, "ow1:", 4) || in[68] != ':' || in[131] != ':') return "not an onionwire invite";
    memcpy(pk, in + 4, 64); pk[64] = 0;
    memcpy(onion, in + 69, 62); onion[62] = 0;
    if (strspn(pk, "0123456789abcdef") != 64) return "the key is not 64 hex digits";
    if (strspn(onion, B32) != 56 || strcmp(onion + 56, ".onion")) return "the onion name is malformed";
    char c[9];
    invite_check(c, pk, onion);
    return memcmp(c, in + 132, 8) ? "the check value does not match (altered or mistyped)" : NULL;
}
static const char *address_problem(const char *a) {
    size_t n = strlen(a);
    if (!n) return "the address is empty";
    if (strspn(a, B58) != n) return "it has characters outside base58";
    if (n != 95 && n != 106) return "a Monero address has 95 characters (106 when integrated)";
    if (a[0] != '4' && a[0] != '8') return "a mainnet Monero address starts with 4 or 8";
    if (n == 106 && a[0] != '4') return "an integrated address starts with 4";
    return NULL;
}
/* "1.5" -> 1500000000000 atomic units; NULL or the reason it is not a positive amount */
static const char *parse_xmr(const char *s, int64_t *out) {
    int64_t whole = 0, frac = 0; int nd = 0, nf = 0;
    while (isspace((unsigned char)*s)) s++;
    for (; isdigit((unsigned char)*s); s++) { if (++nd > 7) return "the amount is too large"; whole = whole * 10 + (*s - '0'); }
    if (*s == '.')
        for (s++; isdigit((unsigned char)*s); s++) { if (++nf > 12) return "an amount has at most 12 decimals"; frac = frac * 10 + (*s - '0'); }
    while (isspace((unsigned char)*s)) s++;
    if (*s || nd + nf == 0) return "the amount is not a decimal number";
    for (int i = nf; i < 12; i++) frac *= 10;
    if (__builtin_mul_overflow(whole, 1000000000000LL, out) || __builtin_add_overflow(*out, frac, out))
        return "the amount is too large";
    return *out > 0 ? NULL : "the amount must be more than zero";
}
static void fmt_xmr(char out[40], int64_t a) {
    snprintf(out, 40, "%s%lld.%012lld", a < 0 ? "-" : "", (long long)(a < 0 ? -a : a) / 1000000000000LL,
             (long long)(a < 0 ? -a : a) % 1000000000000LL);
}

/* ---- wallet seeds: 24 words carrying 24 random bytes + 1 checksum word ---- */
static const char *const WORDS[256] = {
    "army", "baby", "back", "bake", "ball", "band", "bank", "barn", "base", "bath", "bead", "beam",
    "bean", "bear", "bell", "belt", "bench", "berry", "bird", "blue", "boat", "body", "bold",
    "bone", "book", "boot", "bowl", "brave", "bread", "brick", "bridge", "brook", "brush", "cabin",
    "cake", "calm", "camel", "camp", "candle", "cape", "card", "care", "cart", "cave", "cedar",
    "chalk", "chair", "cheek", "chess", "chest", "chief", "city", "clay", "cliff", "clock", "cloud",
    "coal", "coast", "coat", "coin", "comet", "coral", "cord", "corn", "cotton", "couch", "cove",
    "crane", "creek", "crow", "crown", "cube", "cup", "dance", "dawn", "deer", "desk", "dew",
    "dial", "dime", "dish", "dock", "dove", "drum", "duck", "dune", "eagle", "echo", "edge",
    "elbow", "elm", "ember", "fable", "farm", "fawn", "feast", "fern", "field", "fig", "film",
    "fire", "fish", "flag", "flame", "flute", "foam", "fog", "forest", "fox", "frost", "fruit",
    "gate", "gem", "ghost", "giant", "glass", "globe", "glove", "goat", "gold", "grape", "grass",
    "gull", "hall", "harbor", "harp", "hat", "hawk", "hazel", "hedge", "hill", "honey", "hood",
    "horn", "horse", "ice", "ink", "iron", "island", "ivory", "ivy", "jade", "jar", "jewel",
    "judge", "juice", "kettle", "key", "king", "kite", "knee", "knot", "lace", "lake", "lamp",
    "lane", "lark", "leaf", "lemon", "lens", "lily", "lime", "linen", "lion", "lodge", "loft",
    "maple", "marble", "meadow", "melon", "mill", "mint", "mist", "moon", "moss", "moth", "mule",
    "nest", "oak", "oasis", "ocean", "olive", "onion", "orbit", "otter", "owl", "paint", "palm",
    "panda", "park", "path", "peach", "pearl", "pebble", "pepper", "piano", "pine", "plum", "pond",
    "poppy", "port", "quail", "quartz", "quill", "rabbit", "rain", "raven", "reef", "ridge",
    "river", "robin", "rock", "rose", "ruby", "sage", "sail", "salt", "sand", "scarf", "seal",
    "shell", "shore", "silk", "silver", "sky", "slate", "snow", "spark", "spice", "star", "stone",
    "storm", "sugar", "sun", "swan", "thorn", "tiger", "timber", "torch", "tower", "trail", "tulip",
    "valley", "velvet", "violet", "wagon", "walnut", "wave", "whale", "wheat", "willow", "wind",
    "wolf", "wool", "yard", "zebra"
};
static int seed_check(const uint8_t e[24]) { return (int)(h64(e, 24, T_SEED) % 24); }
static char *seed_text(const uint8_t e[24]) {
    Buf b = {0};
    for (int i = 0; i < 25; i++) { put_raw(&b, WORDS[e[i < 24 ? i : seed_check(e)]]); put(&b, i < 24 ? " " : "", i < 24 ? 1 : 0); }
    put(&b, "", 1);
    return (char *)b.p;
}
static const char *parse_seed(const char *in, uint8_t e[24]) {
    static char why[80];
    char *c = strdup(in), *save = NULL, *w[26];
    int n = 0;
    for (char *t = strtok_r(c, " \t\r\n", &save); t; t = strtok_r(NULL, " \t\r\n", &save)) {
        if (n < 26) w[n] = t;
        n++;
    }
    const char *err = NULL;
    if (n != 25) { snprintf(why, sizeof why, "a seed has 25 words, this one has %d", n); err = why; }
    for (int i = 0; !err && i < 25; i++) {
        int k = 0;
        for (char *p = w[i]; *p; p++) *p = (char)tolower((unsigned char)*p);
        while (k < 256 && strcmp(WORDS[k], w[i])) k++;
        if (k == 256) { snprintf(why, sizeof why, "seed word %d is not in the word list", i + 1); err = why; }
        else if (i < 24) e[i] = (uint8_t)k;
        else if (k != e[seed_check(e)]) err = "the seed's checksum word does not match";
    }
    free(c);
    return err;
}
/* keys and the standard address derived from a (valid) seed */
static void wallet_keys(const char *seed, char spend[65], char view[65], char addr[96]) {
    uint8_t e[24], sv[64], a[94];
    parse_seed(seed, e);
    digest(sv, 32, T_SPEND, e, 24);
    digest(sv + 32, 32, T_VIEW, sv, 32);
    digest(a, 94, T_ADDR, sv, 64);
    for (int i = 0; i < 32; i++) { sprintf(spend + 2 * i, "%02x", sv[i]); sprintf(view + 2 * i, "%02x", sv[32 + i]); }
    addr[0] = '4';
    for (int i = 0; i < 94; i++) addr[1 + i] = B58[a[i] % 58];
    addr[95] = 0;
}

/* ---- the store ---- */
typedef struct { char *pk, *onion, *petname, *name, *bio, *xmr; int64_t ok; } Friend; /* name/bio/xmr: their pushed profile */
typedef struct { int64_t id; char *pk, *dir, *body, *delivery; } Msg;
typedef struct { int64_t msg, attempts, next; char *pk, *status, *err; } Row;          /* outbox row */
typedef struct { int64_t amount; char *txid, *addr; } Xfer;
typedef struct {
    int64_t id, created; char *name, *file, *locator, *owner, *seed, *salt, *hash;
    int unlocked; Xfer *x; int nx;                    /* unlocked: its password was given in this process */
} Wallet;
typedef struct { int64_t kind, port, mainnet, prune; char *mbin, *mdir, *host, *wbin, *abin, *wfile; } Chain;
enum { CHAIN_NONE = 1, CHAIN_REMOTE = 2, CHAIN_IN_PROCESS = 3 };
typedef struct {
    char *home, *salt, *hash, *secret, *pk, *onion, *name, *bio, *xmr, *active;
    Chain chain; int64_t next_id;
    Friend *f; int nf; Msg *m; int nm; Row *r; int nr; Wallet *w; int nw;
    /* in memory only */
    int published, avail, cstate, nphase; pid_t pid; uint64_t height, target; char *cerr;
} Node;
static const char *const CHILD_WORDS[] = { "off", "connecting", "syncing", "ready", "exited" };
static const char *const NODE_WORDS[] = { "off", "starting", "syncing", "ready", "exited" };

static pthread_mutex_t G = PTHREAD_MUTEX_INITIALIZER;
static Node **nodes;   /* every store opened in this process; a Wire handle is index + 1, never freed */
static int nnodes;

/* ChainConfig, the 10 fields FfiConverterTypeChainConfig writes; also its form in the store */
static void io_chain(IO *io, Chain *c) {
    io_int(io, &c->kind, 4); io_s(io, &c->mbin); io_s(io, &c->mdir); io_s(io, &c->host);
    io_int(io, &c->port, 2); io_s(io, &c->wbin); io_s(io, &c->abin); io_s(io, &c->wfile);
    io_int(io, &c->mainnet, 1); io_int(io, &c->prune, 1);
}
static void io_node(IO *io, Node *n) {
    char **s[] = { &n->salt, &n->hash, &n->secret, &n->pk, &n->onion, &n->name, &n->bio, &n->xmr };
    for (int i = 0; i < 8; i++) io_s(io, s[i]);
    io_os(io, &n->active);
    io_chain(io, &n->chain);
    io_int(io, &n->next_id, 8);
    IO_ARR(io, n->f, n->nf);
    for (Friend *f = n->f; f < n->f + n->nf; f++) {
        io_s(io, &f->pk); io_s(io, &f->onion); io_os(io, &f->petname); io_int(io, &f->ok, 1);
        io_s(io, &f->name); io_s(io, &f->bio); io_s(io, &f->xmr);
    }
    IO_ARR(io, n->m, n->nm);
    for (Msg *m = n->m; m < n->m + n->nm; m++) {
        io_int(io, &m->id, 8); io_s(io, &m->pk); io_s(io, &m->dir); io_s(io, &m->body); io_os(io, &m->delivery);
    }
    IO_ARR(io, n->r, n->nr);
    for (Row *r = n->r; r < n->r + n->nr; r++) {
        io_int(io, &r->msg, 8); io_s(io, &r->pk); io_s(io, &r->status);
        io_int(io, &r->attempts, 8); io_int(io, &r->next, 8); io_os(io, &r->err);
    }
    IO_ARR(io, n->w, n->nw);
    for (Wallet *w = n->w; w < n->w + n->nw; w++) {
        io_int(io, &w->id, 8); io_int(io, &w->created, 8); io_os(io, &w->name);
        char **ws[] = { &w->file, &w->locator, &w->owner, &w->seed, &w->salt, &w->hash };
        for (int i = 0; i < 6; i++) io_s(io, ws[i]);
        IO_ARR(io, w->x, w->nx);
        for (Xfer *x = w->x; x < w->x + w->nx; x++) { io_s(io, &x->txid); io_int(io, &x->amount, 8); io_s(io, &x->addr); }
    }
}
static int save(Node *n) {
    Buf b = {0};
    IO io = { &b, NULL };
    put_raw(&b, "OWS1");
    io_node(&io, n);
    char *path = strf("%s/" STORE_FILE, n->home), *tmp = strf("%s.tmp", path);
    FILE *f = fopen(tmp, "wb");
    int ok = f && fwrite(b.p, 1, b.n, f) == b.n;
    if (f && fclose(f)) ok = 0;
    ok = ok && !rename(tmp, path);
    free(b.p); free(path); free(tmp);
    return ok ? 0 : -1;
}
/* 1 = loaded, 0 = no store yet, -1 = damaged */
static int load(Node *n) {
    char *path = strf("%s/" STORE_FILE, n->home);
    FILE *f = fopen(path, "rb");
    free(path);
    if (!f) return errno == ENOENT ? 0 : -1;
    Buf b = {0};
    char chunk[4096]; size_t k;
    while ((k = fread(chunk, 1, sizeof chunk, f)) > 0) put(&b, chunk, k);
    fclose(f);
    Rd r = { b.p, b.n, 4, b.n < 4 || memcmp(b.p, "OWS1", 4) };
    IO io = { NULL, &r };
    if (!r.bad) io_node(&io, n);
    free(b.p);
    return r.bad || r.i != r.n ? -1 : 1;
}

/* ---- call results: one Out per call, turned into a future or a call status ---- */
enum { E_FAILED = 1, E_STOPPED, E_PANIC };
typedef struct { Buf b; int err; char msg[600]; uint64_t u64; } Out;
static void fail_as(Out *o, int kind, const char *fmt, ...) {
    if (o->err) return; /* the first error wins */
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(o->msg, sizeof o->msg, fmt, ap);
    va_end(ap);
    o->err = kind;
}
#define FAIL(o, ...) fail_as(o, E_FAILED, __VA_ARGS__)
static RustBuffer rb(Buf *b) { if (!b->p) b->p = malloc(1); return (RustBuffer){ b->n, b->n, b->p }; }
/* WireException (variant tag, message) for code 1, raw message for code 2 */
static RustBuffer err_rb(Out *o) {
    Buf b = {0};
    if (o->err == E_PANIC) put_raw(&b, o->msg);
    else { put_be(&b, o->err == E_STOPPED ? 2 : 1, 4); put_s(&b, o->msg); }
    return rb(&b);
}
static void status_of(Out *o, RustCallStatus *st) {
    free(o->b.p);
    o->b = (Buf){0};
    if (!o->err) return;
    st->code = o->err == E_PANIC ? 2 : 1;
    st->error_buf = err_rb(o);
}
static RustBuffer sync_rb(Out *o, RustCallStatus *st) {
    if (!o->err) return rb(&o->b);
    status_of(o, st);
    return (RustBuffer){0};
}
static char *arg(RustBuffer b) { /* a String argument, taken over and freed */
    char *s = malloc(b.len + 1);
    if (b.len) memcpy(s, b.data, b.len);
    s[b.len] = 0;
    free(b.data);
    return s;
}
static void store(Node *n, Out *o) {
    if (save(n)) FAIL(o, "could not write the store in %s: %s", n->home, strerror(errno));
}

/* ---- futures: born ready, one generic kind behind all families ---- */
typedef struct { int8_t code; RustBuffer val, err; uint64_t u64; } Future;
static uint64_t future(Out *o) {
    Future *f = calloc(1, sizeof *f);
    if (o->err) { f->code = o->err == E_PANIC ? 2 : 1; f->err = err_rb(o); free(o->b.p); }
    else { f->val = rb(&o->b); f->u64 = o->u64; }
    return (uint64_t)(uintptr_t)f;
}
static Future *complete(uint64_t h, RustCallStatus *st) {
    Future *f = (Future *)(uintptr_t)h;
    if (!f) { st->code = 2; return NULL; }
    if (f->code) { st->code = f->code; st->error_buf = f->err; f->err = (RustBuffer){0}; }
    return f->code ? NULL : f;
}
#define FAMILY(S, T, RET) \
    void ffi_onionwire_sdk_rust_future_poll_##S(uint64_t h, Callback cb, uint64_t data) { (void)h; cb(data, 0); } \
    void ffi_onionwire_sdk_rust_future_cancel_##S(uint64_t h) { (void)h; } \
    T ffi_onionwire_sdk_rust_future_complete_##S(uint64_t h, RustCallStatus *st) { Future *f = complete(h, st); RET } \
    void ffi_onionwire_sdk_rust_future_free_##S(uint64_t h) { \
        Future *f = (Future *)(uintptr_t)h; \
        if (f) { free(f->val.data); free(f->err.data); free(f); } }
FAMILY(f32, float, (void)f; return 0;)
FAMILY(f64, double, (void)f; return 0;)
FAMILY(i8, int8_t, (void)f; return 0;)
FAMILY(i16, int16_t, (void)f; return 0;)
FAMILY(i32, int32_t, (void)f; return 0;)
FAMILY(i64, int64_t, (void)f; return 0;)
FAMILY(u8, uint8_t, (void)f; return 0;)
FAMILY(u16, uint16_t, (void)f; return 0;)
FAMILY(u32, uint32_t, (void)f; return 0;)
FAMILY(u64, uint64_t, return f ? f->u64 : 0;)
FAMILY(void, void, (void)f;)
FAMILY(rust_buffer, RustBuffer, RustBuffer v = {0}; if (f) { v = f->val; f->val = (RustBuffer){0}; } return v;)

/* ---- RustBuffer management ---- */
RustBuffer ffi_onionwire_sdk_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    uint8_t *p = malloc(size ? size : 1);
    if (!p) { st->code = 2; return (RustBuffer){0}; }
    return (RustBuffer){ size, size, p };
}
void ffi_onionwire_sdk_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void)st; free(b.data); }
RustBuffer ffi_onionwire_sdk_rustbuffer_from_bytes(ForeignBytes fb, RustCallStatus *st) {
    RustBuffer b = ffi_onionwire_sdk_rustbuffer_alloc(fb.len > 0 ? (uint64_t)fb.len : 0, st);
    if (b.data && fb.len > 0) memcpy(b.data, fb.data, (size_t)fb.len);
    return b;
}
RustBuffer ffi_onionwire_sdk_rustbuffer_reserve(RustBuffer b, uint64_t additional, RustCallStatus *st) {
    uint64_t cap = b.len + additional;
    uint8_t *p = realloc(b.data, cap ? cap : 1);
    if (!p) { st->code = 2; return b; }
    return (RustBuffer){ cap > b.capacity ? cap : b.capacity, b.len, p };
}

/* ---- contract version and checksums ---- */
uint32_t ffi_onionwire_sdk_uniffi_contract_version(void) { return 30; }
#define CK(name, v) uint16_t uniffi_onionwire_sdk_checksum_##name(void) { return v; }
CK(func_atomic_to_xmr_str, 63022) CK(func_check_address, 48809) CK(func_decode_invite, 18694)
CK(func_decode_invoice, 5097) CK(func_decode_receipt, 58411) CK(func_decode_tip, 62717)
CK(func_encode_invoice, 53089) CK(func_encode_receipt, 35632) CK(func_encode_tip, 3001)
CK(func_open_wire, 38663) CK(func_outbox_max_attempts, 24749) CK(func_verify_invoice, 35498)
CK(func_verify_receipt, 23345) CK(func_verify_tip, 493) CK(func_xmr_to_atomic, 65098)
CK(method_wire_active_wallet_filename, 51308) CK(method_wire_add_friend, 18049)
CK(method_wire_chain_source, 1344) CK(method_wire_create_wallet, 58842) CK(method_wire_fingerprint,
21464) CK(method_wire_flush, 47669) CK(method_wire_friends, 14735) CK(method_wire_import_wallet,
57522) CK(method_wire_import_wallet_with_offset, 45941) CK(method_wire_invite, 19141)
CK(method_wire_messages, 39607) CK(method_wire_onion, 61339) CK(method_wire_open_wallet, 51300)
CK(method_wire_open_wallet_with_passphrase, 47234) CK(method_wire_outbox, 43417)
CK(method_wire_push_self_profile, 5941) CK(method_wire_rotate_onion, 59449)
CK(method_wire_self_profile, 11606) CK(method_wire_send, 65091) CK(method_wire_send_invoice, 53850)
CK(method_wire_send_tip, 23474) CK(method_wire_set_chain_source, 21699) CK(method_wire_set_petname,
62407) CK(method_wire_set_self_profile, 18906) CK(method_wire_shutdown, 8457)
CK(method_wire_sign_invoice, 12773) CK(method_wire_sign_receipt, 766) CK(method_wire_sign_tip,
51938) CK(method_wire_spend_authority_warning, 30332) CK(method_wire_start_wallet_child, 45255)
CK(method_wire_stop_wallet_child, 38663) CK(method_wire_tor_state, 41406) CK(method_wire_version,
10329) CK(method_wire_wallet_balance, 39333) CK(method_wire_wallet_child_refresh, 45769)
CK(method_wire_wallet_keys, 23126) CK(method_wire_wallet_receive_address, 10633)
CK(method_wire_wallet_recent_transfers, 60607) CK(method_wire_wallet_seed, 30388)
CK(method_wire_wallet_status, 63706) CK(method_wire_wallets, 41017) CK(method_wire_wipe_messages,
33663)

/* ---- store and network helpers (called with G held) ---- */
static Friend *friend_of(Node *n, const char *pk) {
    for (int i = 0; i < n->nf; i++) if (!strcmp(n->f[i].pk, pk)) return &n->f[i];
    return NULL;
}
static Friend *need_friend(Node *n, Out *o, const char *pk) {
    Friend *f = friend_of(n, pk);
    if (!f) FAIL(o, "no friend with key %s", pk);
    return f;
}
static Msg *msg_by_id(Node *n, int64_t id) {
    for (int i = 0; i < n->nm; i++) if (n->m[i].id == id) return &n->m[i];
    return NULL;
}
static Msg *add_msg(Node *n, const char *pk, const char *dir, const char *body, const char *delivery) {
    Msg *m = PUSH(n->m, n->nm);
    m->id = n->next_id++;
    m->pk = sdup(pk); m->dir = sdup(dir); m->body = sdup(body); m->delivery = sdup(delivery);
    return m;
}
/* The friend's open wire if it is published and knows us; else NULL and *why. Notes lastConnectOk. */
static Node *reach(Node *n, Friend *f, const char **why) {
    Node *t = NULL;
    *why = n->published ? "peer is not online" : "we are not online";
    for (int i = 0; n->published && !t && i < nnodes; i++) {
        if (nodes[i] == n || !nodes[i]->published || strcmp(nodes[i]->onion, f->onion)) continue;
        if (friend_of(nodes[i], n->pk)) t = nodes[i];
        else *why = "peer has not added us yet";
    }
    f->ok = t != NULL;
    return t;
}
static void deliver(Node *n, Node *t, const char *body, Out *o) {
    add_msg(t, n->pk, "in", body, NULL);
    friend_of(t, n->pk)->ok = 1;
    store(t, o);
}
static Wallet *wallet_named(Node *n, const char *file) {
    for (int i = 0; file && i < n->nw; i++) if (!strcmp(n->w[i].file, file)) return &n->w[i];
    return NULL;
}
static int need_running(Node *n, Out *o) {
    if (n->pid <= 0) FAIL(o, "wallet not configured: the wallet-rpc child is not running");
    return n->pid > 0;
}
static Wallet *open_wallet(Node *n, Out *o) {
    if (!need_running(n, o)) return NULL;
    Wallet *w = wallet_named(n, n->active);
    if (!w) FAIL(o, "no wallet file is open");
    else if (!w->unlocked) FAIL(o, "the wallet %s needs its passphrase", w->file);
    return w && w->unlocked ? w : NULL;
}
/* the address friends pay us at: the profile's, else the open wallet's, else "" */
static void own_address(Node *n, char addr[96]) {
    Wallet *w = wallet_named(n, n->active);
    char s[65], v[65];
    if (!blank(n->xmr)) snprintf(addr, 96, "%s", n->xmr);
    else if (n->pid > 0 && w && w->unlocked) wallet_keys(w->seed, s, v, addr);
    else addr[0] = 0;
}
static void put_friend(Buf *b, Friend *f) {
    char *fp = fingerprint(f->pk);
    put_s(b, f->pk); put_s(b, fp); put_os(b, f->petname); put_s(b, f->onion);
    put_be(b, f->ok != 0, 1); put_be(b, 0, 1); /* pq: the stand-in has no post-quantum handshake */
    free(fp);
}

/* ---- wallet child ---- */
static int probe(const char *host, unsigned port) { /* does a TCP connect open within 1.5 s? */
    struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai, *p;
    char ps[8];
    snprintf(ps, sizeof ps, "%u", port);
    if (!*host || !port || getaddrinfo(host, ps, &hints, &ai)) return 0;
    int ok = 0;
    for (p = ai; p && !ok; p = p->ai_next) {
        int s = socket(p->ai_family, SOCK_STREAM | SOCK_NONBLOCK | SOCK_CLOEXEC, 0), err = 0;
        socklen_t l = sizeof err;
        struct pollfd pf = { s, POLLOUT, 0 };
        if (s < 0) continue;
        if (!connect(s, p->ai_addr, p->ai_addrlen)) ok = 1;
        else if (errno == EINPROGRESS && poll(&pf, 1, 1500) == 1 && !getsockopt(s, SOL_SOCKET, SO_ERROR, &err, &l)) ok = !err;
        close(s);
    }
    freeaddrinfo(ai);
    return ok;
}
static void probe_remote(Node *n) { /* runs the probe with G released */
    if (n->chain.kind != CHAIN_REMOTE) return;
    char *host = sdup(n->chain.host);
    unsigned port = (unsigned)n->chain.port;
    pthread_mutex_unlock(&G);
    int ok = probe(host, port);
    pthread_mutex_lock(&G);
    free(host);
    n->avail = ok;
    if (n->chain.kind == CHAIN_REMOTE && !ok) { /* a remote daemon that does not answer is the last error */
        char why[80];
        snprintf(why, sizeof why, "the daemon %.40s:%u does not answer", n->chain.host, (unsigned)n->chain.port);
        setstr(&n->cerr, why);
    }
}
static void stop_child(Node *n) {
    int st, i = 0;
    if (n->pid > 0) {
        kill(n->pid, SIGTERM);
        while (i++ < 100 && waitpid(n->pid, &st, WNOHANG) == 0) usleep(20000);
        if (i > 100) { kill(n->pid, SIGKILL); waitpid(n->pid, &st, 0); }
    }
    n->pid = 0; n->cstate = n->nphase = 0; n->height = n->target = 0;
    setstr(&n->cerr, NULL);
}
static void put_status(Buf *b, Node *n) {
    Wallet *w = wallet_named(n, n->active);
    int in_process = n->chain.kind == CHAIN_IN_PROCESS;
    char src[300] = "";
    if (n->chain.kind == CHAIN_REMOTE)
        snprintf(src, sizeof src, strchr(n->chain.host, ':') ? "remote [%s]:%u" : "remote %s:%u", n->chain.host, (unsigned)n->chain.port);
    else if (in_process)
        snprintf(src, sizeof src, "in-process cuprate (%s)", !n->chain.mainnet ? "testnet" : n->chain.prune ? "mainnet pruned" : "mainnet full");
    put_s(b, CHILD_WORDS[n->cstate]);
    put_be(b, n->pid > 0, 1);                                       /* running */
    put_be(b, n->pid > 0 && w && w->unlocked, 1);                   /* walletOpen */
    put_be(b, w && !w->unlocked, 1);                                /* needsPassphrase */
    put_be(b, n->chain.kind == CHAIN_REMOTE || in_process, 1);      /* configured */
    put_s(b, src);
    put_be(b, in_process, 1);
    put_be(b, in_process || (n->chain.kind == CHAIN_REMOTE && n->avail), 1); /* nodeAvailable */
    put_s(b, in_process ? NODE_WORDS[n->nphase] : "");
    put_be(b, n->height, 8); put_be(b, n->target, 8);
    put_os(b, n->cerr);
}

/* ---- operations (G held); each fills an Out ---- */
static void op_open(const char *home, const char *pass, Out *o) {
    char *real = NULL, *p = strdup(home);
    if (!*pass) { FAIL(o, "the passphrase must not be empty"); goto done; }
    for (char *s = p + 1; *p && *s; s++) if (*s == '/') { *s = 0; mkdir(p, 0700); *s = '/'; }
    if (!*home || (mkdir(home, 0700) && errno != EEXIST) || !(real = realpath(home, NULL))) {
        FAIL(o, "cannot use %s as the home directory: %s", home, *home ? strerror(errno) : "empty path"); goto done;
    }
    Node *n = NULL;
    int i = 0, state = 1;
    while (i < nnodes && strcmp(nodes[i]->home, real)) i++;
    if (i < nnodes) n = nodes[i];
    else {
        n = calloc(1, sizeof *n);
        n->home = sdup(real);
        state = load(n);
    }
    if (state < 0) FAIL(o, "the store in %s is damaged", real);
    else if (state == 0) { /* a new identity */
        uint8_t sec[32], pub[32];
        rnd(sec, 32);
        digest(pub, 32, T_PUB, sec, 32);
        n->secret = hexs(sec, 32); n->pk = hexs(pub, 32); n->onion = new_onion();
        n->salt = rnd_hex(16); n->hash = pw_hash(n->salt, pass);
        n->chain.kind = CHAIN_NONE; n->next_id = 1;
        store(n, o);
    } else {
        char *h = pw_hash(n->salt, pass);
        if (strcmp(h, n->hash)) FAIL(o, "wrong passphrase for the store in %s", real);
        free(h);
    }
    if (o->err) { if (i == nnodes) free(n); goto done; } /* a rejected load is dropped (its strings leak) */
    if (i == nnodes) { nodes = realloc(nodes, (size_t)(nnodes + 1) * sizeof *nodes); nodes[nnodes++] = n; }
    n->published = 1;
    o->u64 = (uint64_t)i + 1;
done:
    free(p); free(real);
}
static void op_version(Node *n, Out *o) { (void)n; put_raw(&o->b, VERSION); }
static void op_fingerprint(Node *n, Out *o) { char *f = fingerprint(n->pk); put_raw(&o->b, f); free(f); }
static void op_onion(Node *n, Out *o) { put_raw(&o->b, n->onion); }
static void op_invite(Node *n, Out *o) {
    char c[9];
    invite_check(c, n->pk, n->onion);
    put_raw(&o->b, "ow1:"); put_raw(&o->b, n->pk); put_raw(&o->b, ":");
    put_raw(&o->b, n->onion); put_raw(&o->b, ":"); put_raw(&o->b, c);
}
static void op_add_friend(Node *n, Out *o, const char *invite) {
    char pk[65], onion[63];
    const char *why = parse_invite(invite, pk, onion);
    if (why) { FAIL(o, "invalid invite: %s", why); return; }
    if (!strcmp(pk, n->pk)) { FAIL(o, "that is your own invite"); return; }
    Friend *f = friend_of(n, pk);
    if (!f) { f = PUSH(n->f, n->nf); f->pk = sdup(pk); }
    setstr(&f->onion, onion);
    store(n, o);
    put_friend(&o->b, f);
}
static void op_friends(Node *n, Out *o) {
    put_be(&o->b, (uint64_t)n->nf, 4);
    for (int i = 0; i < n->nf; i++) put_friend(&o->b, &n->f[i]);
}
static void op_set_petname(Node *n, Out *o, const char *pk, const char *petname) {
    Friend *f = need_friend(n, o, pk);
    if (!f) return;
    setstr(&f->petname, blank(petname) ? NULL : petname);
    store(n, o);
}
static void op_messages(Node *n, Out *o, const char *pk) {
    Buf t = {0};
    int c = 0;
    for (Msg *m = n->m; m < n->m + n->nm; m++) {
        if (strcmp(m->pk, pk)) continue;
        put_be(&t, (uint64_t)m->id, 8); put_s(&t, m->dir); put_s(&t, m->body); put_os(&t, m->delivery);
        c++;
    }
    put_be(&o->b, (uint64_t)c, 4); put(&o->b, t.p, t.n);
    free(t.p);
}
static void op_outbox(Node *n, Out *o, const char *pk) {
    Buf t = {0};
    int c = 0;
    for (Row *r = n->r; r < n->r + n->nr; r++) {
        if (strcmp(r->pk, pk)) continue;
        put_be(&t, (uint64_t)r->msg, 8); put_s(&t, r->status); put_be(&t, (uint64_t)r->attempts, 4);
        put_be(&t, (uint64_t)r->next, 8); put_os(&t, r->err);
        c++;
    }
    put_be(&o->b, (uint64_t)c, 4); put(&o->b, t.p, t.n);
    free(t.p);
}
/* delivery "sent" when it got through; else "queued" plus an outbox row, "failed: <why>" at the cap */
static void op_send(Node *n, Out *o, const char *pk, const char *body) {
    Friend *f = need_friend(n, o, pk);
    if (!f) return;
    const char *why;
    Node *t = reach(n, f, &why);
    int64_t id = add_msg(n, pk, "out", body, t ? "sent" : "queued")->id;
    if (t) deliver(n, t, body, o);
    else {
        Row *r = PUSH(n->r, n->nr);
        r->msg = id; r->pk = sdup(pk); r->status = sdup("queued"); r->attempts = 1;
        r->next = time(NULL) + RETRY_SECS; r->err = sdup(why);
    }
    store(n, o);
    put_be(&o->b, t ? 1 : 2, 4); /* SendState SENT / QUEUED */
}
/* Tries the queued rows again (all of them, or those whose next attempt is due): one that gets
 * through is dropped, one that reaches the cap fails. c counts attempted, delivered, remaining. */
static void retry(Node *n, Out *o, int all, uint32_t c[3]) {
    uint32_t attempted = 0, delivered = 0, remaining = 0;
    for (int i = 0; i < n->nr;) {
        Row *r = &n->r[i];
        if (strcmp(r->status, "queued") || (!all && r->next > time(NULL))) { i++; continue; }
        attempted++;
        Friend *f = friend_of(n, r->pk);
        const char *why = "no longer a friend";
        Node *t = f ? reach(n, f, &why) : NULL;
        Msg *m = msg_by_id(n, r->msg);
        if (t && m) {
            deliver(n, t, m->body, o);
            setstr(&m->delivery, "sent");
            free(r->pk); free(r->status); free(r->err);
            memmove(r, r + 1, (size_t)(--n->nr - i) * sizeof *r);
            delivered++;
            continue;
        }
        r->attempts++; r->next = time(NULL) + RETRY_SECS;
        setstr(&r->err, why);
        if (r->attempts >= MAX_ATTEMPTS) {
            char d[200];
            snprintf(d, sizeof d, "failed: %s", why);
            setstr(&r->status, "failed");
            if (m) setstr(&m->delivery, d);
        } else remaining++;
        i++;
    }
    if (all || attempted) store(n, o);
    c[0] = attempted; c[1] = delivered; c[2] = remaining;
}
static void op_flush(Node *n, Out *o) { /* every queued row counts as due */
    uint32_t c[3];
    retry(n, o, 1, c);
    put_be(&o->b, c[0], 4); put_be(&o->b, c[1], 4); put_be(&o->b, c[2], 4);
}
static void op_wipe_messages(Node *n, Out *o) {
    for (Msg *m = n->m; m < n->m + n->nm; m++) { free(m->pk); free(m->dir); free(m->body); free(m->delivery); }
    for (Row *r = n->r; r < n->r + n->nr; r++) { free(r->pk); free(r->status); free(r->err); }
    n->nm = n->nr = 0;
    store(n, o);
}
static void op_rotate_onion(Node *n, Out *o) {
    char *onion = new_onion();
    const char *why;
    uint32_t notified = 0;
    for (int i = 0; i < n->nf; i++) {
        Node *t = reach(n, &n->f[i], &why);
        if (!t) continue;
        setstr(&friend_of(t, n->pk)->onion, onion);
        store(t, o);
        notified++;
    }
    free(n->onion);
    n->onion = onion;
    store(n, o);
    put_be(&o->b, notified, 4); put_be(&o->b, (uint64_t)n->nf, 4);
}
static void op_shutdown(Node *n, Out *o) { (void)o; n->published = 0; stop_child(n); }
static void op_self_profile(Node *n, Out *o) { put_s(&o->b, n->name); put_s(&o->b, n->bio); put_s(&o->b, n->xmr); }
static void op_set_self_profile(Node *n, Out *o, const char *name, const char *bio, const char *xmr) {
    const char *why = blank(xmr) ? NULL : address_problem(xmr);
    if (why) { FAIL(o, "invalid address: %s", why); return; }
    setstr(&n->name, name); setstr(&n->bio, bio); setstr(&n->xmr, xmr);
    store(n, o);
}
static void op_push_self_profile(Node *n, Out *o, const char *pk) {
    Friend *f = need_friend(n, o, pk);
    const char *why;
    Node *t = f ? reach(n, f, &why) : NULL;
    if (!f) return;
    store(n, o);
    if (!t) { FAIL(o, "could not reach the friend: %s", why); return; }
    Friend *us = friend_of(t, n->pk);
    char addr[96];
    own_address(n, addr);
    setstr(&us->name, n->name); setstr(&us->bio, n->bio); setstr(&us->xmr, addr);
    store(t, o);
}
/* invoices and tips need the friend online (else Failed, nothing queued); both land as chat lines */
static void op_send_invoice(Node *n, Out *o, const char *pk, const char *amount, const char *memo) {
    int64_t a;
    char addr[96], x[40], *body;
    const char *why = parse_xmr(amount, &a);
    if (why) { FAIL(o, "invalid amount: %s", why); return; }
    Friend *f = need_friend(n, o, pk);
    if (!f) return;
    own_address(n, addr);
    if (!*addr) { FAIL(o, "no receive address: set one in the profile or open a wallet"); return; }
    Node *t = reach(n, f, &why);
    store(n, o);
    if (!t) { FAIL(o, "could not reach the friend: %s", why); return; }
    fmt_xmr(x, a);
    body = strf("invoice: %s XMR to %s%s%s", x, addr, *memo ? "\n" : "", memo);
    add_msg(n, pk, "out", body, "sent");
    deliver(n, t, body, o);
    store(n, o);
    free(body);
}
static void op_send_tip(Node *n, Out *o, const char *pk, const char *amount, const char *memo) {
    int64_t a;
    char x[40], s[65], v[65], addr[96], *body, *txid;
    const char *why = parse_xmr(amount, &a);
    if (why) { FAIL(o, "invalid amount: %s", why); return; }
    Friend *f = need_friend(n, o, pk);
    Wallet *w = f ? open_wallet(n, o) : NULL;
    if (!w) return;
    if (blank(f->xmr)) { FAIL(o, "the friend has not shared a receive address"); return; }
    Node *t = reach(n, f, &why);
    store(n, o);
    if (!t) { FAIL(o, "could not reach the friend: %s", why); return; }
    txid = rnd_hex(32);
    Xfer *out = PUSH(w->x, w->nx);
    out->txid = sdup(txid); out->amount = -a; out->addr = sdup(f->xmr);
    for (int i = 0; i < nnodes; i++) /* the paid wallet, when it lives in this process */
        for (Wallet *pw = nodes[i]->w; pw < nodes[i]->w + nodes[i]->nw; pw++) {
            wallet_keys(pw->seed, s, v, addr);
            if (strcmp(addr, f->xmr)) continue;
            Xfer *in = PUSH(pw->x, pw->nx);
            in->txid = sdup(txid); in->amount = a; in->addr = sdup(f->xmr);
            if (nodes[i] != n) store(nodes[i], o);
        }
    fmt_xmr(x, a);
    body = strf("tip: %s XMR (tx %s)%s%s", x, txid, *memo ? "\n" : "", memo);
    add_msg(n, pk, "out", body, "sent");
    deliver(n, t, body, o);
    store(n, o);
    free(body); free(txid);
}
static void op_start_wallet_child(Node *n, Out *o) {
    const char *bin = n->chain.wbin ? n->chain.wbin : "";
    struct stat sb;
    if (n->pid <= 0) {
        if (n->chain.kind != CHAIN_REMOTE && n->chain.kind != CHAIN_IN_PROCESS) {
            FAIL(o, "no chain source is set: the wallet needs a daemon to dial"); return;
        }
        if (!*bin || stat(bin, &sb) || !S_ISREG(sb.st_mode) || access(bin, X_OK)) {
            FAIL(o, "the wallet-rpc binary cannot be run: %s", *bin ? bin : "no path stored"); return;
        }
        char *argv[] = { (char *)bin, NULL };
        pid_t pid;
        int rc = posix_spawn(&pid, bin, NULL, NULL, argv, environ);
        if (rc) { FAIL(o, "could not start wallet-rpc: %s", strerror(rc)); return; }
        n->pid = pid; n->cstate = 1; n->height = 0;
        n->nphase = n->chain.kind == CHAIN_IN_PROCESS;      /* the in-process node: starting */
        n->target = n->chain.mainnet ? 3200000 : 2600000;
        setstr(&n->cerr, NULL);
    }
    probe_remote(n);
    put_status(&o->b, n);
}
/* re-reads whether the child lives; each refresh moves the chain one step: starting, syncing, ready */
static void op_wallet_child_refresh(Node *n, Out *o) {
    int st;
    pid_t r = n->pid > 0 ? waitpid(n->pid, &st, WNOHANG) : 0;
    char why[80];
    if (n->pid > 0 && (r == n->pid || (r < 0 && errno == ECHILD))) {
        snprintf(why, sizeof why, r < 0 ? "wallet-rpc is gone" : WIFEXITED(st) ? "wallet-rpc exited with status %d"
                 : "wallet-rpc was killed by signal %d", r < 0 ? 0 : WIFEXITED(st) ? WEXITSTATUS(st) : WTERMSIG(st));
        setstr(&n->cerr, why);
        n->pid = 0; n->cstate = 4;
        if (n->chain.kind == CHAIN_IN_PROCESS) n->nphase = 4;
    } else if (n->pid > 0) {
        probe_remote(n);
        if (n->pid > 0 && n->chain.kind == CHAIN_IN_PROCESS) {
            if (n->nphase < 3) n->nphase++;
            n->cstate = n->nphase < 2 ? 1 : n->nphase;
        } else if (n->pid > 0 && n->chain.kind == CHAIN_REMOTE && n->avail) {
            if (n->cstate < 3) n->cstate++;
            setstr(&n->cerr, NULL);
        }
        n->height = n->cstate == 2 ? n->target / 2 : n->cstate == 3 ? n->target : 0;
    }
    put_status(&o->b, n);
}
static void add_wallet(Node *n, Out *o, const char *password, const uint8_t e[24]) {
    if (!need_running(n, o)) return;
    const char *base = blank(n->chain.wfile) ? "onionwire" : n->chain.wfile;
    char file[300];
    int64_t id = 1;
    snprintf(file, sizeof file, "%s", base);
    for (int k = 2; wallet_named(n, file); k++) snprintf(file, sizeof file, "%s-%d", base, k);
    for (int i = 0; i < n->nw; i++) if (n->w[i].id >= id) id = n->w[i].id + 1;
    Wallet *w = PUSH(n->w, n->nw);
    w->id = id; w->created = time(NULL); w->file = sdup(file);
    w->locator = sdup(n->onion); w->owner = sdup(n->pk); w->seed = seed_text(e);
    w->salt = rnd_hex(16); w->hash = pw_hash(w->salt, password); w->unlocked = 1;
    setstr(&n->active, file);
    store(n, o);
}
static void op_create_wallet(Node *n, Out *o, const char *password) {
    uint8_t e[24];
    rnd(e, 24);
    add_wallet(n, o, password, e);
    if (!o->err) put_raw(&o->b, n->w[n->nw - 1].seed);
}
static void op_import_wallet(Node *n, Out *o, const char *password, const char *seed) {
    uint8_t e[24];
    const char *why = parse_seed(seed, e);
    if (why) FAIL(o, "invalid seed: %s", why);
    else add_wallet(n, o, password, e);
}
static void op_import_wallet_with_offset(Node *n, Out *o, const char *password, const char *seed, const char *offset) {
    if (*offset) FAIL(o, "the stand-in lacks seed offsets");
    else op_import_wallet(n, o, password, seed);
}
static void op_wallets(Node *n, Out *o) {
    if (!need_running(n, o)) return;
    put_be(&o->b, (uint64_t)n->nw, 4);
    for (Wallet *w = n->w; w < n->w + n->nw; w++) {
        put_be(&o->b, (uint64_t)w->id, 8); put_os(&o->b, w->name); put_s(&o->b, w->file);
        put_s(&o->b, w->locator); put_s(&o->b, w->owner); put_be(&o->b, (uint64_t)w->created, 8);
    }
}
static void op_active_wallet_filename(Node *n, Out *o) { put_os(&o->b, n->active); }
/* without the password known in this process the wallet becomes active but stays shut (needsPassphrase) */
static void op_open_wallet(Node *n, Out *o, const char *file) {
    if (!need_running(n, o)) return;
    if (!wallet_named(n, file)) { FAIL(o, "unknown wallet %s", file); return; }
    setstr(&n->active, file);
    store(n, o);
}
static void op_open_wallet_with_passphrase(Node *n, Out *o, const char *file, const char *pass) {
    if (!need_running(n, o)) return;
    Wallet *w = wallet_named(n, file);
    char *h = w ? pw_hash(w->salt, pass) : NULL;
    if (!w) FAIL(o, "unknown wallet %s", file);
    else if (strcmp(h, w->hash)) FAIL(o, "wrong passphrase for the wallet %s", file);
    else { w->unlocked = 1; setstr(&n->active, file); store(n, o); }
    free(h);
}
static void op_wallet_seed(Node *n, Out *o) { Wallet *w = open_wallet(n, o); if (w) put_raw(&o->b, w->seed); }
static void op_wallet_keys(Node *n, Out *o) {
    char s[65], v[65], a[96];
    Wallet *w = open_wallet(n, o);
    if (!w) return;
    wallet_keys(w->seed, s, v, a);
    put_s(&o->b, v); put_os(&o->b, s);
}
static void op_wallet_receive_address(Node *n, Out *o) {
    char s[65], v[65], a[96];
    Wallet *w = open_wallet(n, o);
    if (w) { wallet_keys(w->seed, s, v, a); put_raw(&o->b, a); }
}
/* walletBalance has no error type: "off" when no wallet is open (the app's sentinel) */
static void op_wallet_balance(Node *n, Out *o) {
    Wallet *w = wallet_named(n, n->active);
    int64_t sum = 0;
    char x[40] = "off";
    if (n->pid > 0 && w && w->unlocked) {
        for (int i = 0; i < w->nx; i++) sum += w->x[i].amount;
        fmt_xmr(x, sum);
    }
    put_raw(&o->b, x);
}
static void op_wallet_recent_transfers(Node *n, Out *o, uint32_t cap) { /* newest first */
    Wallet *w = open_wallet(n, o);
    char x[40];
    if (!w) return;
    uint32_t c = (uint32_t)w->nx < cap ? (uint32_t)w->nx : cap;
    put_be(&o->b, c, 4);
    for (uint32_t i = 0; i < c; i++) {
        Xfer *t = &w->x[w->nx - 1 - (int)i];
        fmt_xmr(x, t->amount);
        put_s(&o->b, t->txid); put_s(&o->b, x); put_s(&o->b, t->addr);
    }
}
static void op_sign(Node *n, Out *o) { (void)n; FAIL(o, "the stand-in lacks signing"); }

/* ---- exported Wire plumbing: handle = store index + 1; clones are the same handle ---- */
static Node *enter(uint64_t h, Out *o) { /* a call that reaches a wire first retries its due rows */
    pthread_mutex_lock(&G);
    uint32_t c[3];
    if (h >= 1 && h <= (uint64_t)nnodes) { retry(nodes[h - 1], o, 0, c); return nodes[h - 1]; }
    fail_as(o, E_PANIC, "invalid Wire handle %llu", (unsigned long long)h);
    return NULL;
}
static uint64_t leave(Out *o) { pthread_mutex_unlock(&G); return future(o); }
uint64_t uniffi_onionwire_sdk_fn_clone_wire(uint64_t h, RustCallStatus *st) {
    Out o = {0};
    enter(h, &o);
    pthread_mutex_unlock(&G);
    status_of(&o, st);
    return h;
}
void uniffi_onionwire_sdk_fn_free_wire(uint64_t h, RustCallStatus *st) { (void)h; (void)st; }

/* async methods, by number of String arguments */
#define WIRE(name) uniffi_onionwire_sdk_fn_method_wire_##name
#define M0(name) uint64_t WIRE(name)(uint64_t ptr) { \
    Out o = {0}; Node *n = enter(ptr, &o); if (n) op_##name(n, &o); return leave(&o); }
#define M1(name) uint64_t WIRE(name)(uint64_t ptr, RustBuffer a) { \
    Out o = {0}; char *x = arg(a); Node *n = enter(ptr, &o); if (n) op_##name(n, &o, x); \
    free(x); return leave(&o); }
#define M2(name) uint64_t WIRE(name)(uint64_t ptr, RustBuffer a, RustBuffer b) { \
    Out o = {0}; char *x = arg(a), *y = arg(b); Node *n = enter(ptr, &o); if (n) op_##name(n, &o, x, y); \
    free(x); free(y); return leave(&o); }
#define M3(name, op) uint64_t WIRE(name)(uint64_t ptr, RustBuffer a, RustBuffer b, RustBuffer c) { \
    Out o = {0}; char *x = arg(a), *y = arg(b), *z = arg(c); Node *n = enter(ptr, &o); if (n) op(n, &o, x, y, z); \
    free(x); free(y); free(z); return leave(&o); }
M0(version) M0(fingerprint) M0(onion) M0(invite) M0(friends) M0(flush) M0(wipe_messages) M0(rotate_onion)
M0(shutdown) M0(self_profile) M0(start_wallet_child) M0(wallet_child_refresh) M0(wallets)
M0(active_wallet_filename) M0(wallet_seed) M0(wallet_keys) M0(wallet_receive_address) M0(wallet_balance)
M1(add_friend) M1(messages) M1(outbox) M1(push_self_profile) M1(create_wallet) M1(open_wallet)
M2(send) M2(import_wallet) M2(open_wallet_with_passphrase)
M3(send_invoice, op_send_invoice) M3(send_tip, op_send_tip) M3(set_self_profile, op_set_self_profile)
M3(import_wallet_with_offset, op_import_wallet_with_offset)
#define SIGN(n, o, x, y, z) op_sign(n, o)
M3(sign_invoice, SIGN) M3(sign_receipt, SIGN)

uint64_t WIRE(sign_tip)(uint64_t ptr, RustBuffer a, RustBuffer b, RustBuffer c, RustBuffer d) {
    Out o = {0};
    free(a.data); free(b.data); free(c.data); free(d.data);
    Node *n = enter(ptr, &o);
    if (n) op_sign(n, &o);
    return leave(&o);
}
uint64_t WIRE(set_petname)(uint64_t ptr, RustBuffer pk, RustBuffer petname) {
    Out o = {0};
    char *x = arg(pk);
    Rd r = { petname.data, petname.len, 0, 0 };
    char *name = get_os(&r);
    Node *n = enter(ptr, &o);
    if (r.bad || r.i != r.n) FAIL(&o, "malformed petname");
    else if (n) op_set_petname(n, &o, x, name);
    free(x); free(name); free(petname.data);
    return leave(&o);
}
uint64_t WIRE(wallet_recent_transfers)(uint64_t ptr, uint32_t cap) {
    Out o = {0};
    Node *n = enter(ptr, &o);
    if (n) op_wallet_recent_transfers(n, &o, cap);
    return leave(&o);
}

/* sync methods */
RustBuffer WIRE(chain_source)(uint64_t ptr, RustCallStatus *st) {
    Out o = {0};
    IO io = { &o.b, NULL };
    Node *n = enter(ptr, &o);
    if (n) io_chain(&io, &n->chain);
    pthread_mutex_unlock(&G);
    return sync_rb(&o, st);
}
void WIRE(set_chain_source)(uint64_t ptr, RustBuffer config, RustCallStatus *st) {
    Out o = {0};
    Chain c = {0};
    Rd r = { config.data, config.len, 0, 0 };
    IO io = { NULL, &r };
    io_chain(&io, &c);
    free(config.data);
    Node *n = enter(ptr, &o);
    if (r.bad || r.i != r.n) FAIL(&o, "malformed chain config");
    else if (n) {
        Chain old = n->chain;
        n->chain = c;
        c = old;
        store(n, &o);
    }
    pthread_mutex_unlock(&G);
    char *s[] = { c.mbin, c.mdir, c.host, c.wbin, c.abin, c.wfile };
    for (int i = 0; i < 6; i++) free(s[i]);
    status_of(&o, st);
}
RustBuffer WIRE(spend_authority_warning)(uint64_t ptr, RustCallStatus *st) {
    Out o = {0};
    enter(ptr, &o);
    pthread_mutex_unlock(&G);
    put_raw(&o.b, "This wallet can spend. Anyone with its seed, its spend key, or its file and passphrase "
                  "can move the balance. Write the 25 seed words down and keep them offline.");
    return sync_rb(&o, st);
}
void WIRE(stop_wallet_child)(uint64_t ptr, RustCallStatus *st) {
    Out o = {0};
    Node *n = enter(ptr, &o);
    if (n) stop_child(n);
    pthread_mutex_unlock(&G);
    status_of(&o, st);
}
RustBuffer WIRE(tor_state)(uint64_t ptr, RustCallStatus *st) {
    Out o = {0};
    enter(ptr, &o);
    pthread_mutex_unlock(&G);
    fail_as(&o, E_PANIC, "torState: the stand-in has no Tor to report on");
    return sync_rb(&o, st);
}
RustBuffer WIRE(wallet_status)(uint64_t ptr, RustCallStatus *st) { /* the last status, no re-read */
    Out o = {0};
    Node *n = enter(ptr, &o);
    if (n) put_status(&o.b, n);
    pthread_mutex_unlock(&G);
    return sync_rb(&o, st);
}

/* ---- top-level functions ---- */
uint64_t uniffi_onionwire_sdk_fn_func_open_wire(RustBuffer home, RustBuffer passphrase) {
    Out o = {0};
    char *h = arg(home), *p = arg(passphrase);
    pthread_mutex_lock(&G);
    op_open(h, p, &o);
    pthread_mutex_unlock(&G);
    memset(p, 0, strlen(p));
    free(h); free(p);
    return future(&o);
}
uint32_t uniffi_onionwire_sdk_fn_func_outbox_max_attempts(RustCallStatus *st) { (void)st; return MAX_ATTEMPTS; }
void uniffi_onionwire_sdk_fn_func_check_address(RustBuffer address, RustCallStatus *st) {
    Out o = {0};
    char *a = arg(address);
    const char *why = address_problem(a);
    if (why) FAIL(&o, "invalid address: %s", why);
    free(a);
    status_of(&o, st);
}
RustBuffer uniffi_onionwire_sdk_fn_func_decode_invite(RustBuffer invite, RustCallStatus *st) {
    Out o = {0};
    char *s = arg(invite), pk[65], onion[63];
    const char *why = parse_invite(s, pk, onion);
    if (why) FAIL(&o, "invalid invite: %s", why);
    else { put_s(&o.b, pk); put_s(&o.b, onion); put_be(&o.b, 0, 1); } /* InviteInfo, pq false */
    free(s);
    return sync_rb(&o, st);
}
RustBuffer uniffi_onionwire_sdk_fn_func_xmr_to_atomic(RustBuffer amount, RustCallStatus *st) {
    Out o = {0};
    char *s = arg(amount), x[24];
    int64_t a;
    const char *why = parse_xmr(s, &a);
    if (why) FAIL(&o, "invalid amount: %s", why);
    else { snprintf(x, sizeof x, "%lld", (long long)a); put_raw(&o.b, x); }
    free(s);
    return sync_rb(&o, st);
}
RustBuffer uniffi_onionwire_sdk_fn_func_atomic_to_xmr_str(RustBuffer amount, RustCallStatus *st) {
    Out o = {0};
    char *s = arg(amount), *end, x[40];
    errno = 0;
    long long a = strtoll(s, &end, 10);
    if (!*s || *end || a < 0 || errno) fail_as(&o, E_PANIC, "not an atomic amount: %s", s);
    else { fmt_xmr(x, a); put_raw(&o.b, x); }
    free(s);
    return sync_rb(&o, st);
}

/* Invoice/Receipt/Tip frames: a kind byte then the record's own encoding; decode checks the shape.
 * Field shapes: s = String, l = i64, b = bytes. */
static RustBuffer encode(RustBuffer rec, char kind) {
    Buf b = {0};
    put_be(&b, rec.len + 1, 4); put(&b, &kind, 1); put(&b, rec.data, rec.len);
    free(rec.data);
    return rb(&b);
}
static RustBuffer decode(RustBuffer frame, char kind, const char *shape) {
    Rd r = { frame.data, frame.len, 0, 0 };
    int32_t k = (int32_t)get_be(&r, 4);
    const uint8_t *p = k > 0 ? get(&r, (size_t)k) : NULL;
    int ok = p && r.i == r.n && p[0] == kind;
    Rd f = { p, ok ? (size_t)k : 0, 1, 0 };
    for (; ok && *shape; shape++) {
        int32_t len = *shape == 'l' ? 8 : (int32_t)get_be(&f, 4);
        if (len < 0 || !get(&f, (size_t)len)) ok = 0;
    }
    ok = ok && f.i == f.n;
    Buf b = {0};
    put_be(&b, ok, 1);
    if (ok) put(&b, p + 1, (size_t)k - 1);
    free(frame.data);
    return rb(&b);
}
RustBuffer uniffi_onionwire_sdk_fn_func_encode_invoice(RustBuffer r, RustCallStatus *st) { (void)st; return encode(r, 'I'); }
RustBuffer uniffi_onionwire_sdk_fn_func_encode_receipt(RustBuffer r, RustCallStatus *st) { (void)st; return encode(r, 'R'); }
RustBuffer uniffi_onionwire_sdk_fn_func_encode_tip(RustBuffer r, RustCallStatus *st) { (void)st; return encode(r, 'T'); }
RustBuffer uniffi_onionwire_sdk_fn_func_decode_invoice(RustBuffer f, RustCallStatus *st) { (void)st; return decode(f, 'I', "sssls"); }
RustBuffer uniffi_onionwire_sdk_fn_func_decode_receipt(RustBuffer f, RustCallStatus *st) { (void)st; return decode(f, 'R', "sssls"); }
RustBuffer uniffi_onionwire_sdk_fn_func_decode_tip(RustBuffer f, RustCallStatus *st) { (void)st; return decode(f, 'T', "ssssls"); }
static int8_t no_verify(RustBuffer a, RustBuffer b, RustCallStatus *st) {
    Out o = {0};
    free(a.data); free(b.data);
    fail_as(&o, E_PANIC, "the stand-in lacks signature verification");
    status_of(&o, st);
    return 0;
}
int8_t uniffi_onionwire_sdk_fn_func_verify_invoice(RustBuffer pk, RustBuffer r, RustCallStatus *st) { return no_verify(pk, r, st); }
int8_t uniffi_onionwire_sdk_fn_func_verify_receipt(RustBuffer pk, RustBuffer r, RustCallStatus *st) { return no_verify(pk, r, st); }
int8_t uniffi_onionwire_sdk_fn_func_verify_tip(RustBuffer pk, RustBuffer r, RustCallStatus *st) { return no_verify(pk, r, st); }
