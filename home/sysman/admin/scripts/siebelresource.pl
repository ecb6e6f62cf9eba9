#!/usr/bin/perl
# Resource use of Siebel server processes on Linux, one "em_result=" line per request:
#   -m          real memory in KB:           em_result=<KB>|
#   -c          number of CPUs:              em_result=<n>
#   <pid> ...   per process, in this order:  em_result=<pid>|<cpu %>|<memory in bytes>
# A process that is gone reports 0 and 0. Nothing is written on standard error.
use strict;

if (@ARGV && $ARGV[0] eq '-m') {
    open(my $f, '<', '/proc/meminfo') or exit 1;
    while (<$f>) {
        if (/^MemTotal:\s+(\d+)/) { print "em_result=$1|\n"; last; }
    }
    exit 0;
}
if (@ARGV && $ARGV[0] eq '-c') {
    open(my $f, '<', '/proc/cpuinfo') or exit 1;
    my $n = grep { /^processor\s*:/ } <$f>;
    print "em_result=" . ($n || 1) . "\n";
    exit 0;
}
foreach my $pid (@ARGV) {
    open(my $ps, '-|', 'ps', '-o', 'pcpu=,rss=', '-p', $pid) or exit 1;
    my $out = <$ps> // '';
    close($ps);
    my ($cpu, $rss) = $out =~ /^\s*([\d.]+)\s+(\d+)/ ? ($1, $2) : (0, 0);
    print "em_result=$pid|$cpu|" . ($rss * 1024) . "\n";
}
